package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.table.IIndexOperator;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按数据库类型创建索引操作类。
 */
public class IndexOperatorFactoryBean implements FactoryBean<IIndexOperator> {

	private String dbType;
	private JdbcTemplate jdbcTemplate;
	private ICommonDao<?> commonDao;
	private Dialect dialect;
	private IIndexOperator indexOperator;

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setCommonDao(ICommonDao<?> commonDao) {
		this.commonDao = commonDao;
	}

	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	@Override
	public synchronized IIndexOperator getObject() throws Exception {
		if (indexOperator == null) {
			IIndexOperator operator = DatabaseFactory.getIndexOperator(dbType);
			// 各库的索引操作类都继承 BaseDbType
			BaseDbType dbTypeOperator = (BaseDbType) operator;
			dbTypeOperator.setDbType(dbType);
			dbTypeOperator.setJdbcTemplate(jdbcTemplate);
			dbTypeOperator.setCommonDao(commonDao);
			dbTypeOperator.setDialect(dialect);
			indexOperator = operator;
		}
		return indexOperator;
	}

	@Override
	public Class<?> getObjectType() {
		return IIndexOperator.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

}

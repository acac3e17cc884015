package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.ITableOperator;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按数据库类型创建表操作类。
 */
public class TableOperatorFactoryBean implements FactoryBean<ITableOperator> {

	private String dbType;
	private JdbcTemplate jdbcTemplate;
	private ICommonDao<?> commonDao;
	private Dialect dialect;
	private IIndexOperator indexOperator;
	private ITableOperator tableOperator;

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

	public void setIndexOperator(IIndexOperator indexOperator) {
		this.indexOperator = indexOperator;
	}

	@Override
	public synchronized ITableOperator getObject() throws Exception {
		if (tableOperator == null) {
			ITableOperator operator = DatabaseFactory.getTableOperator(dbType);
			// 各库的表操作类都继承 BaseTableOperator
			BaseTableOperator baseOperator = (BaseTableOperator) operator;
			baseOperator.setDbType(dbType);
			baseOperator.setJdbcTemplate(jdbcTemplate);
			baseOperator.setCommonDao(commonDao);
			baseOperator.setDialect(dialect);
			baseOperator.setIndexOperator(indexOperator);
			tableOperator = operator;
		}
		return tableOperator;
	}

	@Override
	public Class<?> getObjectType() {
		return ITableOperator.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

}

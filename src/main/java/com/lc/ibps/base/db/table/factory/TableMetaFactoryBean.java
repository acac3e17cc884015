package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.table.ITableMeta;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按数据库类型创建表元数据。
 */
public class TableMetaFactoryBean implements FactoryBean<ITableMeta> {

	private String dbType;
	private JdbcTemplate jdbcTemplate;
	private ICommonDao<?> commonDao;
	private BaseTableMeta tableMeta;

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setCommonDao(ICommonDao<?> commonDao) {
		this.commonDao = commonDao;
	}

	@Override
	public synchronized ITableMeta getObject() throws Exception {
		if (tableMeta == null) {
			BaseTableMeta meta = DatabaseFactory.getTableMetaByDbType(dbType);
			meta.setDbType(dbType);
			meta.setJdbcTemplate(jdbcTemplate);
			meta.setCommonDao(commonDao);
			tableMeta = meta;
		}
		return tableMeta;
	}

	@Override
	public Class<?> getObjectType() {
		return ITableMeta.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

}

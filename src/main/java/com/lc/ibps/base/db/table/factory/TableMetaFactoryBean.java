/*
 * Builds the table metadata for the configured type and configures it, so its table counts can run
 * through the JdbcTemplate.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.framework.table.ITableMeta;

/**
 * 按数据库类型创建表元数据。
 */
public class TableMetaFactoryBean extends AbstractDbTypeFactoryBean<ITableMeta> {

	@Override
	protected ITableMeta create() throws Exception {
		BaseTableMeta meta = DatabaseFactory.getTableMetaByDbType(dbType);
		configure(meta);
		return meta;
	}

	@Override
	public Class<?> getObjectType() {
		return ITableMeta.class;
	}

}

/*
 * Builds the paging dialect for the configured type; configure is not called on it, so it gets no
 * JdbcTemplate, DAO or dialect.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.mybatis.Dialect;

/**
 * 按数据库类型创建分页方言。
 */
public class DialectFactoryBean extends AbstractDbTypeFactoryBean<Dialect> {

	@Override
	protected Dialect create() throws Exception {
		return DatabaseFactory.getDialect(dbType);
	}

	@Override
	public Class<?> getObjectType() {
		return Dialect.class;
	}

}

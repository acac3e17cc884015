package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.mybatis.Dialect;

import org.springframework.beans.factory.FactoryBean;

/**
 * 按数据库类型创建分页方言。
 */
public class DialectFactoryBean implements FactoryBean<Dialect> {

	private String dbType;
	private Dialect dialect;

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	@Override
	public synchronized Dialect getObject() throws Exception {
		if (dialect == null) {
			dialect = DatabaseFactory.getDialect(dbType);
		}
		return dialect;
	}

	@Override
	public Class<?> getObjectType() {
		return Dialect.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

}

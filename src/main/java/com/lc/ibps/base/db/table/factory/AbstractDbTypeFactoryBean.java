/*
 * Spring factory beans that build a database-specific object once, on first request. They give
 * subclasses a configure step that copies the injected type, JdbcTemplate, common DAO and dialect
 * into the product. Properties must be set before the first getObject call, because later changes
 * do not reach the cached object.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.framework.table.ICommonDao;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按数据库类型创建对象的工厂Bean的基类：对象只创建一次，之后总返回同一个。
 */
public abstract class AbstractDbTypeFactoryBean<T> implements FactoryBean<T> {

	protected String dbType;
	private JdbcTemplate jdbcTemplate;
	private ICommonDao<?> commonDao;
	private Dialect dialect;
	private T object;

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

	/**
	 * 由DatabaseFactory按dbType创建对象。
	 */
	protected abstract T create() throws Exception;

	/**
	 * 把数据库类型、JdbcTemplate、CommonDao和方言交给创建出的对象。
	 */
	protected void configure(BaseDbType target) {
		target.setDbType(dbType);
		target.setJdbcTemplate(jdbcTemplate);
		target.setCommonDao(commonDao);
		target.setDialect(dialect);
	}

	@Override
	public synchronized T getObject() throws Exception {
		// Synchronized so that concurrent first calls create only one object; if create returns
		// null, the next call tries again.
		if (object == null) {
			object = create();
		}
		return object;
	}

	@Override
	public boolean isSingleton() {
		// Tells Spring to cache the product instead of calling getObject for each injection.
		return true;
	}

}

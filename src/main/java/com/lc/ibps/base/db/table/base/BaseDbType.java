/*
 * Holds what each database-specific operator shares: a JdbcTemplate, the database type name, a
 * paging dialect and a common DAO. All of these are set through setters after construction, and a
 * logger is named after the runtime subclass.
 */
package com.lc.ibps.base.db.table.base;

import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.table.ICommonDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按数据库类型实现的表、索引、视图操作类的公共基类。
 */
public abstract class BaseDbType {

	/**
	 * getClass() names the logger after the concrete subclass, not this base.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	protected JdbcTemplate jdbcTemplate;
	protected String dbType;
	protected Dialect dialect;
	protected ICommonDao<?> commonDao;

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	public void setCommonDao(ICommonDao<?> commonDao) {
		this.commonDao = commonDao;
	}

}

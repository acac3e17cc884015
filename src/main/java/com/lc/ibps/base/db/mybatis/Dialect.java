/*
 * Base for database paging dialects: by default it reports no LIMIT support, and subclasses build
 * the paged SQL.
 */
package com.lc.ibps.base.db.mybatis;

/**
 * 数据库分页方言。
 */
public abstract class Dialect {

	public boolean supportsLimit() {
		return false;
	}

	public boolean supportsLimitOffset() {
		// Offset support follows limit support unless a subclass overrides it.
		return supportsLimit();
	}

	/**
	 * 以 offset、limit 的值本身作占位内容，得到分页SQL。
	 */
	public String getLimitString(String sql, int offset, int limit) {
		// Offset 40 and limit 20 write the literals 40 and 20 into the SQL.
		return getLimitString(sql, offset, Integer.toString(offset), limit, Integer.toString(limit));
	}

	/**
	 * 得到分页SQL；offsetPlaceholder、limitPlaceholder 为写入SQL的内容（数值或参数占位符）。
	 * SQL 中含 {{pageSqlStart}}、{{pageSqlEnd}} 标记时，分页部分写在标记处。
	 */
	public abstract String getLimitString(String sql, int offset, String offsetPlaceholder, int limit, String limitPlaceholder);

}

/*
 * Base for table metadata: turns a column model into a type definition by its type and lengths,
 * and counts tables through the injected JdbcTemplate.
 */
package com.lc.ibps.base.db.table.base;

import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * 表元数据的抽象基类。
 */
public abstract class BaseTableMeta extends BaseDbType implements ITableMeta {

	@Override
	public String getColumnType(Column column) {
		// Passes the column's type name and its character, integer and decimal lengths to the
		// per-database mapping.
		return getColumnType(column.getColumnType(), column.getCharLen(), column.getIntLen(), column.getDecimalLen());
	}

	/**
	 * 按字段类型（varchar、number、int、date、clob、blob）及长度得到数据库的类型定义。
	 */
	public abstract String getColumnType(String columnType, int charLen, int intLen, int decimalLen);

	/**
	 * 数表的SQL（count(*)）得到的表数是否大于0。
	 */
	protected boolean hasTables(String countSql, Object... args) {
		Integer count = jdbcTemplate.queryForObject(countSql, Integer.class, args);
		// A null result counts as no tables.
		return count != null && count > 0;
	}

}

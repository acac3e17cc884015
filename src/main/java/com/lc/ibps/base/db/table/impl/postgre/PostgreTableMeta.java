/*
 * Reports PostgreSQL table metadata by counting base tables of current_schema() in
 * information_schema, and maps column types to PostgreSQL types.
 */
package com.lc.ibps.base.db.table.impl.postgre;

import com.lc.ibps.base.db.table.base.BaseTableMeta;

/**
 * PostgreSQL表元数据，取当前模式的表。
 */
public class PostgreTableMeta extends BaseTableMeta {

	private static final String COUNT_TABLES_SQL = "select count(*) from information_schema.tables where table_schema = current_schema() and table_type = 'BASE TABLE'";

	@Override
	public boolean isEmpty() {
		return !hasTables(COUNT_TABLES_SQL);
	}

	@Override
	public boolean isTableExist(String tableName) {
		// lower(?) is used because unquoted names are stored in lower case.
		return hasTables(COUNT_TABLES_SQL + " and table_name = lower(?)", tableName);
	}

	@Override
	public String getColumnType(String columnType, int charLen, int intLen, int decimalLen) {
		if ("varchar".equals(columnType)) {
			return "varchar(" + charLen + ')';
		} else if ("number".equals(columnType)) {
			// numeric(p,s): intLen 8 and decimalLen 2 give numeric(10,2).
			return "numeric(" + (intLen + decimalLen) + "," + decimalLen + ")";
		} else if ("date".equals(columnType)) {
			return "timestamp";
		} else if ("int".equals(columnType)) {
			// integer is used for up to 9 digits; intLen 10 or more gives bigint.
			return intLen > 9 ? "bigint" : "integer";
		} else if ("clob".equals(columnType)) {
			// clob maps to text and blob to bytea; neither takes a declared length.
			return "text";
		} else if ("blob".equals(columnType)) {
			return "bytea";
		}
		return "varchar(200)";
	}

}

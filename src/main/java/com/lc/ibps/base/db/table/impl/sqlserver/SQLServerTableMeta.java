/*
 * Reports SQL Server table metadata by counting base tables of the caller's default schema in
 * information_schema, and maps column types to SQL Server types.
 */
package com.lc.ibps.base.db.table.impl.sqlserver;

import com.lc.ibps.base.db.table.base.BaseTableMeta;

/**
 * SQL Server表元数据，取当前库默认模式的表。
 */
public class SQLServerTableMeta extends BaseTableMeta {

	/**
	 * schema_name() with no argument returns the caller's default schema.
	 */
	private static final String COUNT_TABLES_SQL = "select count(*) from information_schema.tables where table_schema = schema_name() and table_type = 'BASE TABLE'";

	@Override
	public boolean isEmpty() {
		return !hasTables(COUNT_TABLES_SQL);
	}

	@Override
	public boolean isTableExist(String tableName) {
		// The name is passed unchanged; case sensitivity follows the database collation.
		return hasTables(COUNT_TABLES_SQL + " and table_name = ?", tableName);
	}

	@Override
	public String getColumnType(String columnType, int charLen, int intLen, int decimalLen) {
		if ("varchar".equals(columnType)) {
			// NVARCHAR stores Unicode text, and charLen is the character count.
			return "NVARCHAR(" + charLen + ')';
		} else if ("number".equals(columnType)) {
			return "DECIMAL(" + (intLen + decimalLen) + "," + decimalLen + ")";
		} else if ("date".equals(columnType)) {
			return "DATETIME";
		} else if ("int".equals(columnType)) {
			// INT is used for up to 9 digits, BIGINT from 10.
			return intLen > 9 ? "BIGINT" : "INT";
		} else if ("clob".equals(columnType)) {
			// MAX lengths hold large text and binary values without a fixed size.
			return "NVARCHAR(MAX)";
		} else if ("blob".equals(columnType)) {
			return "VARBINARY(MAX)";
		}
		return "NVARCHAR(200)";
	}

}

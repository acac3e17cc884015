/*
 * Reports MySQL table metadata by counting base tables of the current database in
 * information_schema, and maps column types to MySQL types.
 */
package com.lc.ibps.base.db.table.impl.mysql;

import com.lc.ibps.base.db.table.base.BaseTableMeta;

/**
 * MySQL（MariaDB）表元数据，取当前库的表。
 */
public class MySQLTableMeta extends BaseTableMeta {

	/**
	 * database() is the connection's default database; views are excluded by the table type.
	 */
	private static final String COUNT_TABLES_SQL = "select count(*) from information_schema.tables where table_schema = database() and table_type = 'BASE TABLE'";

	@Override
	public boolean isEmpty() {
		return !hasTables(COUNT_TABLES_SQL);
	}

	@Override
	public boolean isTableExist(String tableName) {
		// The name is compared as given; whether the match ignores case depends on the server's
		// collation and name settings.
		return hasTables(COUNT_TABLES_SQL + " and table_name = ?", tableName);
	}

	@Override
	public String getColumnType(String columnType, int charLen, int intLen, int decimalLen) {
		if ("varchar".equals(columnType)) {
			return "varchar(" + charLen + ')';
		} else if ("number".equals(columnType)) {
			// Precision is integer plus decimal digits: 8 and 2 give decimal(10,2).
			return "decimal(" + (intLen + decimalLen) + "," + decimalLen + ")";
		} else if ("date".equals(columnType)) {
			return "datetime";
		} else if ("int".equals(columnType)) {
			// 超过9位时int装不下
			return intLen > 9 ? "bigint" : "int";
		} else if ("clob".equals(columnType)) {
			// clob and blob use the long variants, which hold up to 4 GB.
			return "longtext";
		} else if ("blob".equals(columnType)) {
			return "longblob";
		}
		// Unknown or null type names fall back to varchar(200).
		return "varchar(200)";
	}

}

/*
 * Reports DB2 table metadata by counting rows of the catalog view of tables in the current schema,
 * and maps column types to DB2 type definitions.
 */
package com.lc.ibps.base.db.table.impl.db2;

import com.lc.ibps.base.db.table.base.BaseTableMeta;

/**
 * DB2表元数据，取当前模式的表。
 */
public class DB2TableMeta extends BaseTableMeta {

	/**
	 * type = 'T' keeps base tables only, leaving views and aliases out.
	 */
	private static final String COUNT_TABLES_SQL = "select count(*) from syscat.tables where tabschema = current schema and type = 'T'";

	@Override
	public boolean isEmpty() {
		return !hasTables(COUNT_TABLES_SQL);
	}

	@Override
	public boolean isTableExist(String tableName) {
		// The name is upper-cased on the server, since unquoted DB2 names are stored in upper
		// case.
		return hasTables(COUNT_TABLES_SQL + " and tabname = upper(?)", tableName);
	}

	@Override
	public String getColumnType(String columnType, int charLen, int intLen, int decimalLen) {
		if ("varchar".equals(columnType)) {
			return "VARCHAR(" + charLen + ')';
		} else if ("number".equals(columnType)) {
			// Precision counts all digits: intLen 10 and decimalLen 2 give DECIMAL(12,2).
			return "DECIMAL(" + (intLen + decimalLen) + "," + decimalLen + ")";
		} else if ("date".equals(columnType)) {
			return "TIMESTAMP";
		} else if ("int".equals(columnType)) {
			// Up to 9 digits fit INTEGER; intLen 10 or more gives BIGINT.
			return intLen > 9 ? "BIGINT" : "INTEGER";
		} else if ("clob".equals(columnType)) {
			return "CLOB";
		} else if ("blob".equals(columnType)) {
			return "BLOB";
		}
		// Any other type name, or null, falls back to VARCHAR(200).
		return "VARCHAR(200)";
	}

}

/*
 * Reports Oracle table metadata from user_tables, the tables owned by the connected user, and maps
 * column types to Oracle types.
 */
package com.lc.ibps.base.db.table.impl.oracle;

import com.lc.ibps.base.db.table.base.BaseTableMeta;

/**
 * Oracle表元数据，取当前用户的表。
 */
public class OracleTableMeta extends BaseTableMeta {

	@Override
	public boolean isEmpty() {
		return !hasTables("select count(*) from user_tables");
	}

	@Override
	public boolean isTableExist(String tableName) {
		// upper(?) matches Oracle's upper-case storage of unquoted names.
		return hasTables("select count(*) from user_tables where table_name = upper(?)", tableName);
	}

	@Override
	public String getColumnType(String columnType, int charLen, int intLen, int decimalLen) {
		if ("varchar".equals(columnType)) {
			return "VARCHAR2(" + charLen + ')';
		} else if ("number".equals(columnType)) {
			// NUMBER(p,s) with p = intLen + decimalLen: 8 and 2 give NUMBER(10,2).
			return "NUMBER(" + (intLen + decimalLen) + "," + decimalLen + ")";
		} else if ("date".equals(columnType)) {
			// Oracle DATE keeps both date and time to the second.
			return "DATE";
		} else if ("int".equals(columnType)) {
			// int keeps its exact digit count here: intLen 5 gives NUMBER(5).
			return "NUMBER(" + intLen + ")";
		} else if ("clob".equals(columnType)) {
			return "CLOB";
		} else if ("blob".equals(columnType)) {
			return "BLOB";
		}
		return "VARCHAR2(200)";
	}

}

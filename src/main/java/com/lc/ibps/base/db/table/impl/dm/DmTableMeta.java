/*
 * Overrides the Oracle type mapping so that generic column type names become DM column
 * declarations; all other metadata behaviour is inherited.
 */
package com.lc.ibps.base.db.table.impl.dm;

import com.lc.ibps.base.db.table.impl.oracle.OracleTableMeta;

/**
 * 表元数据操作<br>
 */

public class DmTableMeta extends OracleTableMeta {

	@Override
	public String getColumnType(String columnType, int charLen, int intLen, int decimalLen) {
		if ("varchar".equals(columnType)) {
			return "VARCHAR2(" + charLen + ')';
		} else if ("number".equals(columnType)) {
			// Precision is the total digit count, so intLen 10 and decimalLen 2 give NUMBER(12,2).
			return "NUMBER(" + (intLen + decimalLen) + "," + decimalLen + ")";
		} else if ("date".equals(columnType)) {
			return "TIMESTAMP";
		} else if ("int".equals(columnType)) {
			return "NUMBER(" + intLen + ")";
		} else if ("clob".equals(columnType)) {
            return "CLOB";
        }
		// Any other type name, including null, falls back to VARCHAR2(200).
		return "VARCHAR2(200)";
	}

}

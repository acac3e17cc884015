/*
 * Overrides the Oracle type mapping so that generic column type names become Kingbase
 * declarations, leaving other metadata behaviour inherited.
 */
package com.lc.ibps.base.db.table.impl.kingbase;

import com.lc.ibps.base.db.table.impl.oracle.OracleTableMeta;

/**
 * 表元数据操作<br>
 * 对应取表表结构（非视图）。
 */

public class KingbaseTableMeta extends OracleTableMeta {

	@Override
	public String getColumnType(String columnType, int charLen, int intLen, int decimalLen) {
		if ("varchar".equals(columnType)) {
			return "VARCHAR2(" + charLen + ')';
		} else if ("number".equals(columnType)) {
			// Precision counts integer plus decimal digits, so intLen 8 and decimalLen 4 give
			// NUMBER(12,4).
			return "NUMBER(" + (intLen + decimalLen) + "," + decimalLen + ")";
		} else if ("date".equals(columnType)) {
			return "TIMESTAMP";
		} else if ("int".equals(columnType)) {
			return "NUMBER(" + intLen + ")";
		} else if ("clob".equals(columnType)) {
            return "CLOB";
        }
		// Unknown or null type names default to VARCHAR2(200).
		return "VARCHAR2(200)";
	}

}

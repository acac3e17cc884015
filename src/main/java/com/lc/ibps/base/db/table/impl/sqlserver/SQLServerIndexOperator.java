package com.lc.ibps.base.db.table.impl.sqlserver;

import com.lc.ibps.base.db.table.impl.oracle.OracleIndexOperator;

/**
 * SQLServer Index Operator.
 */
public class SQLServerIndexOperator extends OracleIndexOperator {
}

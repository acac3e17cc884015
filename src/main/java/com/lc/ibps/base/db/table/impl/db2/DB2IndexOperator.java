package com.lc.ibps.base.db.table.impl.db2;

import com.lc.ibps.base.db.table.impl.oracle.OracleIndexOperator;

/**
 * DB2 Index Operator.
 */
public class DB2IndexOperator extends OracleIndexOperator {
}

package com.lc.ibps.base.db.table.impl.mysql;

import com.lc.ibps.base.db.table.impl.oracle.OracleIndexOperator;

/**
 * MySQL Index Operator.
 */
public class MySQLIndexOperator extends OracleIndexOperator {
}

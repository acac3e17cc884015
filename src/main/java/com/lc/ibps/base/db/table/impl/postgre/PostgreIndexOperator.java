package com.lc.ibps.base.db.table.impl.postgre;

import com.lc.ibps.base.db.table.impl.oracle.OracleIndexOperator;

/**
 * Postgre Index Operator.
 */
public class PostgreIndexOperator extends OracleIndexOperator {
}

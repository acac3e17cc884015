package com.lc.ibps.base.db.table.impl.dm;

import com.lc.ibps.base.db.table.impl.oracle.OracleIndexOperator;

/**
 * Dm Index Operator.
 */
public class DmIndexOperator extends OracleIndexOperator {
}

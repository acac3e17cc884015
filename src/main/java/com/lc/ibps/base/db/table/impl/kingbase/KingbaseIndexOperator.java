package com.lc.ibps.base.db.table.impl.kingbase;

import com.lc.ibps.base.db.table.impl.oracle.OracleIndexOperator;

/**
 * Kingbase Index Operator.
 *
 */
public class KingbaseIndexOperator extends OracleIndexOperator {
}

package com.lc.ibps.base.db.table.impl.kingbase;

import com.lc.ibps.base.db.table.impl.oracle.OracleTableOperator;

/**
 * Kingbase Table Operator.
 */
public class KingbaseTableOperator extends OracleTableOperator {

}

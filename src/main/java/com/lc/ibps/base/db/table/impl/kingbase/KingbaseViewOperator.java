package com.lc.ibps.base.db.table.impl.kingbase;

import com.lc.ibps.base.db.table.impl.oracle.OracleViewOperator;

/**
 * Kingbase View Operator.
 */
public class KingbaseViewOperator extends OracleViewOperator{

}

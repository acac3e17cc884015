package com.lc.ibps.base.db.table.impl.dm;

import com.lc.ibps.base.db.table.impl.oracle.OracleTableOperator;

/**
 * Dm Table Operator.
 */
public class DmTableOperator extends OracleTableOperator {

}

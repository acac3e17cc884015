package com.lc.ibps.base.db.table.impl.dm;

import com.lc.ibps.base.db.table.impl.oracle.OracleViewOperator;

/**
 * Dm View Operator.
 */
public class DmViewOperator extends OracleViewOperator {

}

package com.lc.ibps.base.db.table.impl.h2;

import com.lc.ibps.base.db.table.impl.oracle.OracleIndexOperator;

/**
 * H2 Index Operator.
 */
public class H2IndexOperator extends OracleIndexOperator {
}

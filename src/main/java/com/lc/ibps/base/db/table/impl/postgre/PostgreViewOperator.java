package com.lc.ibps.base.db.table.impl.postgre;

import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.framework.table.IViewOperator;

/**
 * Postgre View Operator.
 */
public class PostgreViewOperator extends BaseDbType implements IViewOperator {

}

package com.lc.ibps.base.db.table.impl.db2;

import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.framework.table.IViewOperator;

/**
 * DB2 View Operator.
 */
public class DB2ViewOperator extends BaseDbType implements IViewOperator {

}

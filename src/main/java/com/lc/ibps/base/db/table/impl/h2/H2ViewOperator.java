package com.lc.ibps.base.db.table.impl.h2;

import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.framework.table.IViewOperator;

/**
 * H2 View Operator.
 */
public class H2ViewOperator extends BaseDbType implements IViewOperator {

}

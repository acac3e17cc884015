package com.lc.ibps.base.db.table.impl.oracle;

import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.framework.table.IViewOperator;

/**
 * Oracle View Operator.
 */
public class OracleViewOperator extends BaseDbType implements IViewOperator {

}

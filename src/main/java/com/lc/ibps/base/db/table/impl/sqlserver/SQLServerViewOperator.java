package com.lc.ibps.base.db.table.impl.sqlserver;

import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.framework.table.IViewOperator;

/**
 * SQLServer View Operator.
 */
public class SQLServerViewOperator extends BaseDbType implements IViewOperator {

}

package com.lc.ibps.base.db.table.impl.mysql;

import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.framework.table.IViewOperator;

/**
 * MySQL View Operator.
 */
public class MySQLViewOperator extends BaseDbType implements IViewOperator {

}

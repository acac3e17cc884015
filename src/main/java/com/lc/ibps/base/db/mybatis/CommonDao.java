package com.lc.ibps.base.db.mybatis;

import com.lc.ibps.base.framework.table.ICommonDao;

/**
 * 通用Dao。
 */
public class CommonDao<T> implements ICommonDao<T> {
}

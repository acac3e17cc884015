package com.lc.ibps.base.framework.table;

/**
 * 表操作所用的通用Dao。
 */
public interface ICommonDao<T> {
}

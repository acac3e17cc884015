package com.lc.ibps.base.framework.table;

/**
 * 视图操作接口。
 */
public interface IViewOperator {

}

package com.lc.ibps.api.base.query;

/**
 * 排序字段。
 */
public interface FieldSort {

	String getField();

	/**
	 * ASC / DESC
	 */
	String getDirection();
}

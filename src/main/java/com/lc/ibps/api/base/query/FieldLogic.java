/*
 * Group of conditions rendered as one where fragment; call setParams before getSql so the values
 * land in the filter's params.
 */
package com.lc.ibps.api.base.query;

import java.util.List;
import java.util.Map;

/**
 * 一组以同一关系连接的查询条件。
 */
public interface FieldLogic {

	List<QueryField> getWhereClauses();

	/**
	 * 条件值放入的参数Map，即查询过滤器的参数。
	 */
	void setParams(Map<String, Object> params);

	/**
	 * 拼成的where条件(带#{}占位符)，无条件时为""；同时把值放入参数Map。
	 */
	String getSql();
}

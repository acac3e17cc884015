/*
 * Everything a query needs: the conditions, sort fields, an optional page, and one shared params
 * map. When SQL is built, a FieldLogic writes condition values into that map after setParams has
 * handed it over.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

import java.util.List;
import java.util.Map;

/**
 * 查询过滤器：参数、条件、排序与分页。
 */
public interface QueryFilter {

	/**
	 * 每次返回同一个可修改的Map。
	 */
	Map<String, Object> getParams();

	FieldLogic getFieldLogic();

	void setFieldLogic(FieldLogic fieldLogic);

	List<FieldSort> getFieldSortList();

	/**
	 * 为null时不分页。
	 */
	Page getPage();

	void setPage(Page page);

	void addFilter(String column, Object value, QueryOP op);

	boolean hasFilter();
}

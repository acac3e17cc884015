/*
 * Collects query conditions, sort fields and a page for a mapped query. Each added filter is
 * written twice: once as a named value in the shared params map and once as a where clause in the
 * field logic. setFieldLogic hands that same map to the logic, so both views stay in one place. A
 * new filter joins clauses with AND and pages from offset 0, 20 rows.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

/**
 * 默认查询过滤器：AND条件、第一页20行。条件值放在getParams()中。
 */
public class DefaultQueryFilter implements QueryFilter {
	/**
	 * Final, and handed to every field logic set later, so a replaced logic still shares this one
	 * map.
	 */
	private final Map<String, Object> params = new HashMap<>();
	private FieldLogic fieldLogic;
	private List<FieldSort> fieldSortList = new ArrayList<>();
	/**
	 * Offset 0, limit 20: the first 20 rows.
	 */
	private Page page = new DefaultPage(new RowBounds(0, 20));

	public DefaultQueryFilter() {
		setFieldLogic(new DefaultFieldLogic(FieldRelation.AND));
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	@Override
	public FieldLogic getFieldLogic() {
		return fieldLogic;
	}

	@Override
	public void setFieldLogic(FieldLogic fieldLogic) {
		this.fieldLogic = fieldLogic;
		// A null logic is stored as is; hasFilter then reports false, and addFilter needs a
		// non-null logic.
		if (fieldLogic != null) {
			fieldLogic.setParams(params);
		}
	}

	@Override
	public List<FieldSort> getFieldSortList() {
		return fieldSortList;
	}

	@Override
	public Page getPage() {
		return page;
	}

	@Override
	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public void addFilter(String column, Object value, QueryOP op) {
		// 以列名登记到参数中，DAO据此判断过滤器是否已含某列（如TENANT_ID_）
		params.put(column, value);
		// Alias and column are both the column name. A second call for the same column replaces
		// the params value but adds another clause.
		fieldLogic.getWhereClauses().add(new DefaultQueryField(column, column, op, value));
	}

	@Override
	public boolean hasFilter() {
		// True only when at least one where clause exists; values put straight into params do not
		// count.
		return fieldLogic != null && !fieldLogic.getWhereClauses().isEmpty();
	}
}

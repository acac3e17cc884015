/*
 * Joins its conditions with one relation into a where fragment and numbers the placeholder keys by
 * position.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.query.FieldLogic;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.QueryField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * 以同一关系(AND / OR)连接的查询条件。
 */
public class DefaultFieldLogic implements FieldLogic {
	/**
	 * 参数名为 qf_ + 条件序号，与列名无关，所以总是合法的#{}名称。
	 */
	private static final String KEY_PREFIX = "qf_";

	private final FieldRelation relation;
	private List<QueryField> whereClauses = new ArrayList<>();
	/**
	 * Its own map until setParams replaces it with the filter's map, so values written before that
	 * call stay out of the filter's params.
	 */
	private Map<String, Object> params = new HashMap<>();

	public DefaultFieldLogic(FieldRelation relation) {
		this.relation = relation;
	}

	@Override
	public List<QueryField> getWhereClauses() {
		// Live list: callers add conditions to it directly.
		return whereClauses;
	}

	@Override
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * 如 "(CODE_ = #{qf_0} OR NAME_ = #{qf_1})"；多个条件时加括号，以便调用方再用and拼接。
	 */
	@Override
	public String getSql() {
		if (whereClauses.isEmpty()) {
			return "";
		}
		StringJoiner sql = new StringJoiner(" " + relation.value() + " ");
		for (int i = 0; i < whereClauses.size(); i++) {
			// Each call writes values into params again. Example: OR with CODE_ EQUAL "a" and ID_
			// IN "1,2" gives "(CODE_ = #{qf_0} OR ID_ in (#{qf_1_0},#{qf_1_1}))" with qf_0=a,
			// qf_1_0=1 and qf_1_1=2.
			sql.add(whereClauses.get(i).getSql(KEY_PREFIX + i, params));
		}
		return whereClauses.size() > 1 ? "(" + sql + ")" : sql.toString();
	}
}

/*
 * Holds one column, operator and value, and renders them in one of two forms. The MyBatis form
 * uses named #{} placeholders and fills the caller's params map; the JDBC form uses ?
 * placeholders. The value never enters the SQL string itself, but field is written into it
 * unescaped.
 */
package com.lc.ibps.base.db.model;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.api.base.query.QueryOP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 查询条件。field原样写入SQL，值只以参数传递。
 */
public class DefaultQueryField implements QueryField {
	private String field;
	private String name;
	private QueryOP compare;
	private Object value;

	public DefaultQueryField(String field, String name, QueryOP compare, Object value) {
		this.field = field;
		this.name = name;
		this.compare = compare;
		this.value = value;
	}

	@Override
	public String getField() {
		return field;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public QueryOP getCompare() {
		return compare;
	}

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * IN / INSTEAD_IN 每个值一个占位符：key_0、key_1 ...；其余比较一个占位符key。
	 */
	@Override
	public String getSql(String key, Map<String, Object> params) {
		if (compare == QueryOP.IN || compare == QueryOP.INSTEAD_IN) {
			// Example: key qf_2 with field TENANT_ID_ and value "t1, t2" gives "TENANT_ID_ in
			// (#{qf_2_0},#{qf_2_1})" with params qf_2_0=t1 and qf_2_1=t2.
			List<Object> values = toValues(value);
			StringBuilder sql = new StringBuilder(field).append(" in (");
			for (int i = 0; i < values.size(); i++) {
				String itemKey = key + "_" + i;
				params.put(itemKey, values.get(i));
				if (i > 0) {
					sql.append(",");
				}
				sql.append("#{").append(itemKey).append("}");
			}
			return sql.append(")").toString();
		}
		// The value goes in unchanged, so for LIKE any % wildcards must already be part of it.
		params.put(key, value);
		return field + " " + compare.value() + " #{" + key + "}";
	}

	@Override
	public String getJdbcSql() {
		if (compare == QueryOP.IN || compare == QueryOP.INSTEAD_IN) {
			// One ? for the whole list; its argument is getValue() as given, not split into items.
			return field + " in (?)";
		}
		return field + " " + compare.value() + " ?";
	}

	/**
	 * List、数组，或逗号分隔的字符串("t1,t2")。
	 */
	private static List<Object> toValues(Object value) {
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		if (ArrayUtil.isArray(value)) {
			// ArrayUtil.wrap boxes primitive arrays, so int[] {1, 2} becomes two Integer values.
			return Arrays.asList(ArrayUtil.wrap(value));
		}
		if (value instanceof CharSequence) {
			// Each piece is trimmed and stays a string, so "t1, t2" yields t1 and t2.
			return new ArrayList<>(StrUtil.splitTrim((CharSequence) value, ','));
		}
		// Any other single value, such as a number, becomes one placeholder named key_0.
		return Collections.singletonList(value);
	}
}

/*
 * IN and INSTEAD_IN both print "in"; DefaultQueryField gives each of their values its own
 * placeholder.
 */
package com.lc.ibps.api.base.query;

/**
 * 比较方式，value()为SQL运算符。
 * IN的值可以是List、数组或逗号分隔的字符串；INSTEAD_IN用于一组值的批量查询。
 */
public enum QueryOP {
	EQUAL("="),
	LIKE("like"),
	IN("in"),
	GREAT_EQUAL(">="),
	LESS_EQUAL("<="),
	INSTEAD_IN("in");

	private final String value;

	QueryOP(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}

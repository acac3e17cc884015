/*
 * Joiner placed between conditions; value() returns the SQL keyword itself.
 */
package com.lc.ibps.api.base.query;

/**
 * 条件之间的关系。
 */
public enum FieldRelation {
	AND("AND"),
	OR("OR");

	private final String value;

	FieldRelation(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}

package com.lc.ibps.api.base.query;

import java.util.Map;

/**
 * 一个查询条件。
 */
public interface QueryField {

	/**
	 * 列名，原样写入SQL。
	 */
	String getField();

	String getName();

	QueryOP getCompare();

	Object getValue();

	/**
	 * 给Mapper的whereSql的条件文本，如 "CODE_ = #{key}"、"ID_ in (#{key_0},#{key_1})"；
	 * 同时把值按这些名称放入params。
	 */
	String getSql(String key, Map<String, Object> params);

	/**
	 * 给JdbcTemplate的条件文本，如 "CODE_ = ?"，参数为getValue()。
	 */
	String getJdbcSql();
}

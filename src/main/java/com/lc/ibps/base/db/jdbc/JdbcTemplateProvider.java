/*
 * Thin wrapper around JdbcTemplate for batch updates and row-mapped queries.
 */
package com.lc.ibps.base.db.jdbc;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * JdbcTemplate的批量更新与查询。
 */
public class JdbcTemplateProvider {
	private final JdbcTemplate jdbcTemplate;

	public JdbcTemplateProvider(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 每个数组是一行的参数，按占位符顺序。
	 */
	public int[] batchUpdate(String sql, List<Object[]> batchArgs) {
		// Runs sql once per array; the result holds one update count per array, in list order.
		return jdbcTemplate.batchUpdate(sql, batchArgs);
	}

	/**
	 * Queries through the template passed in, not the field, so the caller picks the data source
	 * on each call.
	 */
	public <T> List<T> query(JdbcTemplate jdbcTemplate, RowMapper<T> rowMapper, String sql, Object[] args) {
		return jdbcTemplate.query(sql, rowMapper, args);
	}
}

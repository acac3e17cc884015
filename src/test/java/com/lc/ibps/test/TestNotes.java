/*
 * Drops and recreates test_note, so each call leaves an empty table whatever earlier tests wrote
 * into it.
 */
package com.lc.ibps.test;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Creates the test_note table anew on the test's database.
 */
public final class TestNotes {
	private TestNotes() {
	}

	public static void createTable(JdbcTemplate jdbcTemplate) {
		// With "if exists", the drop succeeds both on a fresh database and on one that already has
		// the table.
		jdbcTemplate.execute("drop table if exists test_note");
		jdbcTemplate.execute("create table test_note (id_ varchar(64) not null primary key, name_ varchar(200), code_ varchar(64),"
				+ " tenant_id_ varchar(64), ip_ varchar(64), create_by_ varchar(64), create_time_ timestamp null,"
				+ " update_by_ varchar(64), update_time_ timestamp null, db_type_ varchar(20))");
	}
}

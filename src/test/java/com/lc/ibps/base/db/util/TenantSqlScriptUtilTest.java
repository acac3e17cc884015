/*
 * Checks that TenantSqlScriptUtil puts a schema before table names in DDL and DML text. Each
 * rewrite is compared with the expected string and then run on PostgreSQL in schema tnt_s. Pairs
 * in s are input then output: the first five go through formatSchemaForDDL and the rest through
 * formatSchemaForDML. The rewrites upper-case the keyword before each name, and a {{schemaName}}
 * placeholder is filled in place. A blank or null schema must leave the text untouched.
 */
package com.lc.ibps.base.db.util;

import static com.lc.ibps.base.db.util.TenantSqlScriptUtil.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.test.TestApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(classes = TestApplication.class)
@ActiveProfiles("postgres")
class TenantSqlScriptUtilTest {
	@Autowired
	JdbcTemplate jdbc;

	@Test
	void putsTheSchemaIntoSqlThatRunsThere() {
		// The schema is dropped and recreated so every run starts empty.
		jdbc.execute("drop schema if exists tnt_s cascade; create schema tnt_s");
		// DDL (five), then DML: each and its rewrite
		String[] s = { "create table tnt_t (id int, m int)", "CREATE TABLE tnt_s.tnt_t (id int, m int)",
				"alter table tnt_t add n int", "ALTER TABLE tnt_s.tnt_t add n int",
				"create index tnt_i on tnt_t (n)", "CREATE INDEX tnt_i ON tnt_s.tnt_t (n)",
				"create unique index tnt_u on tnt_t (id)", "CREATE UNIQUE INDEX tnt_u ON tnt_s.tnt_t (id)",
				"comment on table {{schemaName}}.tnt_t is ''", "comment on table tnt_s.tnt_t is ''",
				"insert into tnt_t values (1), (2), (3)", "INSERT INTO tnt_s.tnt_t values (1), (2), (3)",
				"update tnt_t set m = id", "UPDATE tnt_s.tnt_t set m = id",
				"delete from tnt_t where id = 3", "delete FROM tnt_s.tnt_t where id = 3",
				"select count(*) from (select id from tnt_t) x inner join tnt_t a on true left join tnt_t b on true right join tnt_t c on true"
						+ " full outer join tnt_t d on true",
				"select count(*) FROM (select id FROM tnt_s.tnt_t) x INNER JOIN tnt_s.tnt_t a on true LEFT JOIN tnt_s.tnt_t b on true"
						+ " RIGHT JOIN tnt_s.tnt_t c on true FULL OUTER JOIN tnt_s.tnt_t d on true",
				"select extract(year from now()) valid_from from tnt_t for update nowait",
				"select extract(year from now()) valid_from FROM tnt_s.tnt_t for update nowait" };
		for (int i = 0; i < s.length; i += 2) {
			// i < 10 covers the five DDL pairs, at indexes 0 to 8.
			boolean ddl = i < 10;
			assertEquals(s[i + 1], ddl ? formatSchemaForDDL(s[i], "tnt_s") : formatSchemaForDML(s[i], "tnt_s"));
			// DDL is given a blank schema and DML a null one.
			assertEquals(s[i], ddl ? formatSchemaForDDL(s[i], " ") : formatSchemaForDML(s[i], null));
			// Running the rewritten SQL shows it is valid and builds the rows counted below.
			jdbc.execute(s[i + 1]);
		}
		// After inserting 1, 2 and 3 and deleting 3, two rows remain. The query joins x and four
		// copies of tnt_t on true, which gives 2 × 2 × 2 × 2 × 2 = 32.
		assertEquals(32, jdbc.queryForObject(s[17], Integer.class));
		jdbc.execute(formatSchemaForDDL("drop table tnt_t", "tnt_s"));
		// The ON DUPLICATE KEY clause passes through untouched. This pair isn't run, since
		// PostgreSQL lacks that syntax.
		assertEquals("INSERT INTO tnt_s.tnt_t values (1) on duplicate key update m = 2",
				formatSchemaForDML("insert into tnt_t values (1) on duplicate key update m = 2", "tnt_s"));
		// IF [NOT] EXISTS, a name already qualified, a column ending in "from"
		String[] d = { "drop table if exists tnt_x", "DROP TABLE if exists tnt_s.tnt_x",
				"create table {{schemaName}}.tnt_x (valid_from date)", "create table tnt_s.tnt_x (valid_from date)",
				"create table if not exists tnt_x (d date)", "CREATE TABLE if not exists tnt_s.tnt_x (d date)" };
		for (int i = 0; i < d.length; i += 2) {
			// IF EXISTS and IF NOT EXISTS stay between the keyword and the name. A placeholder
			// name keeps its lower case, and valid_from isn't taken for the FROM keyword.
			assertEquals(d[i + 1], formatSchemaForDDL(d[i], "tnt_s"));
			jdbc.execute(d[i + 1]);
		}
	}
}

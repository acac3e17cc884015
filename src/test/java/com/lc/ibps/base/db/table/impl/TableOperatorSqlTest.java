/*
 * Runs one fixed sequence of table operations against the Oracle, DM, Kingbase, SQL Server and DB2
 * operators and checks that the recorded SQL holds expected fragments. For each type key,
 * DatabaseFactory supplies a table meta, an index operator and a table operator, and all three
 * share one Recorder. The operator is a spy whose getTableMeta returns that same meta. The calls
 * run in a set order: create, table comment, add column, update column, add foreign key, drop
 * foreign key, drop. The joined SQL is then searched for every pipe-separated fragment of the row.
 * Each operator must also refuse a NOT NULL column that has no default, using NOT_NULL_MSG.
 */
package com.lc.ibps.base.db.table.impl;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;
import static com.lc.ibps.base.db.table.impl.TableOperatorScenario.*;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;
import com.lc.ibps.base.framework.table.IIndexOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The SQL the operators of the databases without a server here give for the scenario's calls, recorded.
 */
class TableOperatorSqlTest {
	/**
	 * A JdbcTemplate that runs nothing. execute and batchUpdate only append their SQL to sql, and
	 * queryForObject appends it and answers 1, so every count or existence query sees one match.
	 */
	static class Recorder extends JdbcTemplate {
		/**
		 * Holds every statement in call order; the test joins them with newlines before matching.
		 */
		final List<String> sql = new ArrayList<>();

		@Override
		public void execute(String s) {
			sql.add(s);
		}

		@Override
		public int[] batchUpdate(String... s) {
			// Each batch string is recorded in order, and the returned counts are all zero because
			// a new int array starts zeroed.
			sql.addAll(Arrays.asList(s));
			return new int[s.length];
		}

		@Override
		public <T> T queryForObject(String s, Class<T> type) {
			sql.add(s);
			// The 1 is boxed as an Integer, so asking for Long or String here would throw
			// ClassCastException from cast.
			return type.cast(1);
		}

		@Override
		public <T> T queryForObject(String s, Class<T> type, Object... args) {
			// Bound arguments are dropped, so only the SQL text is recorded.
			return queryForObject(s, type);
		}
	}

	/**
	 * Fragments shared by Oracle, DM and Kingbase. Quotes are doubled ('it''s'), defaults sit in
	 * parentheses, a date default goes through TO_DATE, and the rename and MODIFY use Oracle
	 * syntax. contains compares raw text, so the spacing inside each fragment must match the
	 * generated SQL exactly; the day_ type differs per database and is appended in each row.
	 */
	static final String ORACLE = "DEFAULT ('it''s')  NOT NULL |DEFAULT (1.5) NULL |DEFAULT (TO_DATE('2020-01-02','yyyy-MM-dd')) NULL |CONSTRAINT PK_tbl_t PRIMARY KEY (id_)"
			+ "|COMMENT ON COLUMN tbl_t.pid_ IS 'c''pid_'|CREATE INDEX idx_tbl_t_pid_ ON tbl_t (pid_)|COMMENT ON TABLE tbl_t IS 't2'|ALTER TABLE tbl_t ADD a_ NUMBER(5) DEFAULT (3)"
			+ "|ALTER TABLE tbl_t RENAME COLUMN name_ TO nm_|ALTER TABLE tbl_t MODIFY(nm_ VARCHAR2(80) DEFAULT ('y')  NULL )"
			+ "|ALTER TABLE tbl_t ADD CONSTRAINT fk_tbl_t FOREIGN KEY (pid_) REFERENCES tbl_p (id_) ON DELETE CASCADE|DROP   CONSTRAINT  fk_tbl_t|drop table tbl_t";

	@Test
	void recordsEachDatabasesSql() throws Exception {
		// Each row is a type key followed by its pipe-separated fragments. The SQL Server row
		// expects sp_rename and checks no comment statements. The DB2 row expects the column
		// change as separate SET DATA TYPE, SET DEFAULT and DROP NOT NULL statements.
		String[][] rows = { { "oracle", ORACLE + "|day_    DATE" }, { "dm", ORACLE + "|day_    TIMESTAMP" }, { "kingbase", ORACLE + "|day_    TIMESTAMP" },
				{ "mssql", "name_    NVARCHAR(50)  DEFAULT 'it''s'  NOT NULL |DATETIME  DEFAULT '2020-01-02' NULL |CONSTRAINT PK_tbl_t PRIMARY KEY (id_)"
						+ "|CREATE INDEX idx_tbl_t_pid_ ON tbl_t (pid_)|ALTER TABLE tbl_t ADD a_ INT DEFAULT 3 NULL |EXEC sp_rename 'tbl_t.name_', 'nm_', 'COLUMN'"
						+ "|ALTER TABLE tbl_t ALTER COLUMN nm_ NVARCHAR(80) NULL|FOREIGN KEY (pid_) REFERENCES tbl_p (id_) ON DELETE CASCADE"
						+ "|ALTER TABLE tbl_t DROP CONSTRAINT fk_tbl_t|DROP TABLE tbl_t" },
				{ "db2", "name_    VARCHAR(50)  DEFAULT 'it''s'  NOT NULL |day_    TIMESTAMP  DEFAULT '2020-01-02',|CONSTRAINT PK_tbl_t PRIMARY KEY (id_)"
						+ "|COMMENT ON COLUMN tbl_t.pid_ IS 'c''pid_'|CREATE INDEX idx_tbl_t_pid_ ON tbl_t (pid_)|COMMENT ON TABLE tbl_t IS 't2'"
						+ "|ALTER TABLE tbl_t ADD COLUMN a_ INTEGER DEFAULT 3|ALTER TABLE tbl_t RENAME COLUMN name_ TO nm_|ALTER TABLE tbl_t ALTER COLUMN nm_ SET DATA TYPE VARCHAR(80)"
						+ "|ALTER TABLE tbl_t ALTER COLUMN nm_ SET DEFAULT 'y' |ALTER TABLE tbl_t ALTER COLUMN nm_ DROP NOT NULL"
						+ "|FOREIGN KEY (pid_) REFERENCES tbl_p (id_) ON DELETE CASCADE|ALTER TABLE tbl_t DROP CONSTRAINT fk_tbl_t|DROP TABLE tbl_t" } };
		for (String[] row : rows) {
			String k = row[0];
			Recorder rec = new Recorder();
			// Meta, index operator and table operator are all wired to the same Recorder, so any
			// statement issued through any of them is captured.
			BaseTableMeta meta = DatabaseFactory.getTableMetaByDbType(k);
			meta.setJdbcTemplate(rec);
			IIndexOperator index = DatabaseFactory.getIndexOperator(k);
			((BaseDbType) index).setJdbcTemplate(rec);
			// A spy is used so that getTableMeta alone can be replaced while every other method
			// stays real.
			BaseTableOperator op = spy((BaseTableOperator) DatabaseFactory.getTableOperator(k));
			op.setJdbcTemplate(rec);
			op.setIndexOperator(index);
			// doReturn avoids running the real getTableMeta while stubbing, which
			// when(op.getTableMeta()) on a spy would do.
			doReturn(meta).when(op).getTableMeta();

			// The flags are passed to col as they stand. The expected fragments show id_ becoming
			// the primary key, name_ NOT NULL with its quote doubled, and pid_ getting an index
			// and a column comment.
			op.createTable(table("tbl_t", "t", col("id_", "varchar", 64, null, "PN"),
					col("name_", "varchar", 50, "it's", "N"), col("amt_", "number", 8, "1.5", ""),
					col("day_", "date", 0, "2020-01-02", ""), col("pid_", "varchar", 64, null, "F")));
			op.updateTableComment("tbl_t", "t2");
			op.addColumn("tbl_t", col("a_", "int", 5, "3", ""));
			// Renames name_ to nm_ and widens it to 80 with default y. Oracle expects this as a
			// RENAME COLUMN followed by a MODIFY.
			op.updateColumn("tbl_t", "name_", col("nm_", "varchar", 80, "y", ""));
			// tbl_p is the referenced table and tbl_t the child, which gives FOREIGN KEY (pid_)
			// REFERENCES tbl_p (id_).
			op.addForeignKey("tbl_p", "tbl_t", "id_", "pid_");
			op.dropForeignKey("tbl_t", "fk_tbl_t");
			op.dropTable("tbl_t");
			String sql = String.join("\n", rec.sql);
			// The pipe is escaped because split takes a regex, and a bare | would split the text
			// between every character.
			for (String part : row[1].split("\\|")) {
				// On failure the message shows the type key, the fragment and the whole recorded
				// SQL.
				assertTrue(sql.contains(part), k + ": " + part + " not in\n" + sql);
			}
			// the rule: NOT NULL, no default, not a blob or clob
			assertEquals(NOT_NULL_MSG, assertThrows(BaseException.class,
					() -> op.addColumn("tbl_t", col("b_", "varchar", 9, null, "N"))).getMessage(), k);
		}
	}
}

/*
 * Runs one create, alter and drop scenario, and one paging check, on the table operator, table
 * meta and dialect beans of the configured database. A subclass passes SQL pieces for its catalog,
 * and the helpers splice them into information_schema queries that read back columns, comments and
 * constraints. The scenario must run in order: it drops the child before the parent, adds columns
 * before it renames them, and adds the foreign key before it drops it.
 */
package com.lc.ibps.base.db.table.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;
import com.lc.ibps.test.TestApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * One scenario for the table operator, table meta and dialect that DatabaseConfigure builds for db.dbType;
 * a subclass per database gives its catalog: schema function, column and table comment, index count, date default.
 */
@SpringBootTest(classes = TestApplication.class)
public abstract class TableOperatorScenario {
	/**
	 * Constant kept for subclasses.
	 */
	protected static final String NOT_NULL_MSG = "\u5b57\u6bb5\u4e0d\u5141\u8bb8\u4e3a\u7a7a\u65f6\u5fc5\u987b\u8bbe\u7f6e\u9ed8\u8ba4\u503c\uff01";
	@Autowired
	protected ITableOperator op;
	@Autowired
	protected ITableMeta meta;
	@Autowired
	Dialect dialect;
	@Autowired
	JdbcTemplate jdbc;
	/**
	 * Catalog pieces in this order: schema expression, column comment expression, table comment
	 * expression, index count query with one parameter, and the default value for the date column.
	 */
	private final String[] db;

	protected TableOperatorScenario(String... db) {
		this.db = db;
	}

	/** flags: P key, N not null, F foreign key */
	protected static Column col(String name, String type, int len, String def, String flags) {
		// The comment "c'name" contains a single quote, so the generated comment DDL must escape
		// quotes.
		DefaultColumn c = new DefaultColumn(name, name, "c'" + name);
		c.setColumnType(type);
		c.setCharLen(len);
		// One length serves as character length and as integer length, with two decimals.
		c.setIntLen(len);
		c.setDecimalLen(2);
		c.setDefaultValue(def);
		c.setFormat("yyyy-MM-dd");
		c.setIsPk(flags.contains("P") ? "Y" : "N");
		c.setIsNull(flags.contains("N") ? "N" : "Y");
		c.setIsFk(flags.contains("F") ? "Y" : "N");
		return c;
	}

	protected static Table table(String name, String comment, Column... cols) {
		Table t = new Table();
		t.setName(name);
		t.setComment(comment);
		for (Column c : cols) {
			// Each column gets the table's name as well as being added to its list.
			c.setTableName(name);
			t.getColumnList().add(c);
		}
		return t;
	}

	protected Map<String, Map<String, Object>> columns(String table) {
		Map<String, Map<String, Object>> m = new HashMap<>();
		// Rows are keyed by the lower-case column name, with the aliases n, nl, d, len and c used
		// by the assertions.
		for (Map<String, Object> r : jdbc.queryForList("select lower(column_name) n, is_nullable nl, column_default d, character_maximum_length len, "
				+ db[1] + " c from information_schema.columns where table_schema = " + db[0] + " and lower(table_name) = ?", table)) {
			m.put((String) r.get("n"), r);
		}
		return m;
	}

	private Object tableComment() {
		return jdbc.queryForObject("select " + db[2] + " from information_schema.tables where table_schema = " + db[0]
				+ " and lower(table_name) = 'tbl_child'", Object.class);
	}

	private int constraints(String type) {
		return jdbc.queryForObject("select count(*) from information_schema.table_constraints where constraint_schema = " + db[0]
				+ " and lower(table_name) = 'tbl_child' and constraint_type = ?", Integer.class, type);
	}

	@Test
	public void createsAltersAndDropsTables() throws Exception {
		// Drops the child before the parent, because of the foreign key; dropping tables that are
		// absent must not fail.
		op.dropTable("tbl_child");
		op.dropTable("tbl_parent");
		op.createTable(table("tbl_parent", null, col("id_", "varchar", 64, null, "PN")));
		// The table comment contains a quote too, to test escaping at the table level.
		op.createTable(table("tbl_child", "t'1", col("id_", "varchar", 64, null, "PN"), col("name_", "varchar", 50, "x", ""),
				col("amt_", "number", 8, "1.5", ""), col("qty_", "int", 5, "7", ""), col("day_", "date", 0, db[4], ""),
				col("memo_", "clob", 0, "m", ""), col("data_", "blob", 0, null, ""), col("req_", "varchar", 20, "r", "N"),
				col("pid_", "varchar", 64, null, "F")));
		assertTrue(meta.isTableExist("tbl_child"));
		assertFalse(meta.isEmpty());
		assertEquals(1, constraints("PRIMARY KEY"));
		assertEquals("t'1", tableComment());
		Map<String, Map<String, Object>> c = columns("tbl_child");
		// String defaults come back quoted and number defaults bare; an empty expectation always
		// passes, because any value, even "null", contains "".
		String[][] expected = { { "name_", "YES", "'x'" }, { "amt_", "YES", "1.5" }, { "qty_", "YES", "7" }, { "day_", "YES", "2020-01-02" },
				{ "memo_", "YES", "'m'" }, { "data_", "YES", "" }, { "req_", "NO", "'r'" }, { "pid_", "YES", "" } };
		for (String[] e : expected) {
			Map<String, Object> m = c.get(e[0]);
			assertEquals(e[1], m.get("nl"), e[0]);
			assertTrue(String.valueOf(m.get("d")).contains(e[2]), e[0] + " " + m.get("d"));
			assertEquals("c'" + e[0], m.get("c"));
		}
		// The F flag makes createTable add an index named idx_tbl_child_pid_.
		assertEquals(1, jdbc.queryForObject(db[3], Integer.class, "idx_tbl_child_pid_"));
		op.updateTableComment("tbl_child", "t2");
		assertEquals("t2", tableComment());

		op.addColumn("tbl_child", col("a1_", "varchar", 10, "a", ""));
		op.addColumnBatch("tbl_child", List.of(col("a2_", "int", 5, "3", ""), col("a3_", "number", 5, null, "")));
		// Renames name_ to nm_ and widens it to 80, so name_ is gone afterwards.
		op.updateColumn("tbl_child", "name_", col("nm_", "varchar", 80, "y", ""));
		// Old names pair with new columns by position: a1_ is widened to 90 and a2_ becomes b2_.
		op.updateColumnBatch("tbl_child", List.of("a1_", "a2_"), List.of(col("a1_", "varchar", 90, "a", ""), col("b2_", "int", 5, "4", "")));
		c = columns("tbl_child");
		assertNull(c.get("name_"));
		assertNull(c.get("a2_"));
		assertEquals(80, ((Number) c.get("nm_").get("len")).intValue());
		assertEquals(90, ((Number) c.get("a1_").get("len")).intValue());
		for (String n : new String[] { "nm_", "a1_", "b2_", "a3_" }) {
			// Comments must still be there after every add, rename and widening.
			assertEquals("c'" + n, c.get(n).get("c"));
		}

		op.addForeignKey("tbl_parent", "tbl_child", "id_", "pid_");
		assertEquals(1, constraints("FOREIGN KEY"));
		// addForeignKey names its constraint fk_tbl_child, so that name drops it.
		op.dropForeignKey("tbl_child", "fk_tbl_child");
		assertEquals(0, constraints("FOREIGN KEY"));

		op.dropTable("tbl_child");
		assertFalse(meta.isTableExist("tbl_child"));
		// A second drop of a table that is gone must not throw.
		op.dropTable("tbl_child");
		op.dropTable("tbl_parent");
	}

	@Test
	public void pagesWithItsDialect() {
		jdbc.execute("drop table if exists tbl_page");
		jdbc.execute("create table tbl_page (n int)");
		jdbc.execute("insert into tbl_page values (1), (2), (3), (4), (5)");
		NamedParameterJdbcTemplate named = new NamedParameterJdbcTemplate(jdbc);
		// Offset and limit are sent as the named parameters :o and :l, both 2.
		Map<String, Integer> p = Map.of("o", 2, "l", 2);
		String sql = "select n from tbl_page order by n";
		// At offset 0 the result is 1, 2 even though :o is 2, so the dialect leaves the offset
		// out; at offset 2 it uses :o and gives 3, 4.
		assertEquals(List.of(1, 2), named.queryForList(dialect.getLimitString(sql, 0, ":o", 2, ":l"), p, Integer.class));
		assertEquals(List.of(3, 4), named.queryForList(dialect.getLimitString(sql, 2, ":o", 2, ":l"), p, Integer.class));
		// Only the marked inner query is paged; the outer select reads the paged rows in its own
		// order.
		sql = "select n from ({{pageSqlStart}}" + sql + "{{pageSqlEnd}}) x order by n";
		assertEquals(List.of(3, 4), named.queryForList(dialect.getLimitString(sql, 2, ":o", 2, ":l"), p, Integer.class));
		jdbc.execute("drop table tbl_page");
	}
}

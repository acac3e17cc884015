/*
 * Checks that each database's table meta maps generic column types to its own DDL types and can
 * tell an empty schema from one that has tables. One column per generic type is built with length
 * and two decimals and passed to getColumnType for every database. A separate in-memory H2
 * database shows that views do not count as tables.
 */
package com.lc.ibps.base.db.table.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;
import com.lc.ibps.base.db.table.model.DefaultColumn;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

class TableMetaTest {
	@Test
	void givesEachDatabasesColumnTypes() throws Exception {
		// varchar 50, number 8+2, date, int of 9 and of 10 digits, clob, blob
		String[][] rows = { { "mysql", "varchar(50)", "decimal(10,2)", "datetime", "int", "bigint", "longtext", "longblob" },
				{ "postgres", "varchar(50)", "numeric(10,2)", "timestamp", "integer", "bigint", "text", "bytea" },
				{ "h2", "VARCHAR(50)", "DECIMAL(10,2)", "TIMESTAMP", "INT", "BIGINT", "CLOB", "BLOB" },
				{ "oracle", "VARCHAR2(50)", "NUMBER(10,2)", "DATE", "NUMBER(9)", "NUMBER(10)", "CLOB", "BLOB" },
				{ "dm", "VARCHAR2(50)", "NUMBER(10,2)", "TIMESTAMP", "NUMBER(9)", "NUMBER(10)", "CLOB", null },
				{ "kingbase", "VARCHAR2(50)", "NUMBER(10,2)", "TIMESTAMP", "NUMBER(9)", "NUMBER(10)", "CLOB", null },
				{ "mssql", "NVARCHAR(50)", "DECIMAL(10,2)", "DATETIME", "INT", "BIGINT", "NVARCHAR(MAX)", "VARBINARY(MAX)" },
				{ "db2", "VARCHAR(50)", "DECIMAL(10,2)", "TIMESTAMP", "INTEGER", "BIGINT", "CLOB", "BLOB" } };
		// The int entry appears twice, with 9 and 10 digits, to show where each database switches
		// to its larger integer type.
		String[] types = { "varchar", "number", "date", "int", "int", "clob", "blob" };
		// Each length is set both as character length and as integer length; with two decimals,
		// number 8 becomes precision 10, scale 2.
		int[] lens = { 50, 8, 0, 9, 10, 0, 0 };
		for (String[] row : rows) {
			BaseTableMeta meta = DatabaseFactory.getTableMetaByDbType(row[0]);
			for (int i = 0; i < types.length; i++) {
				DefaultColumn c = new DefaultColumn();
				c.setColumnType(types[i]);
				c.setCharLen(lens[i]);
				c.setIntLen(lens[i]);
				c.setDecimalLen(2);
				// A null entry skips that check (the blob type for dm and kingbase).
				if (row[i + 1] != null) {
					assertEquals(row[i + 1], meta.getColumnType(c), row[0]);
				}
			}
		}
	}

	@Test
	void tellsAnEmptyFromAFilledDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database open, because this data source
		// opens a new connection for each call.
		JdbcTemplate jdbc = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:tbl_meta;DB_CLOSE_DELAY=-1"));
		BaseTableMeta meta = DatabaseFactory.getTableMetaByDbType("h2");
		meta.setJdbcTemplate(jdbc);
		assertTrue(meta.isEmpty());
		jdbc.execute("create view tbl_v as select 1 a");
		// A view alone still leaves the database empty and is not reported as a table.
		assertTrue(meta.isEmpty());
		assertFalse(meta.isTableExist("tbl_v"));
		jdbc.execute("create table tbl_m (a int)");
		assertFalse(meta.isEmpty());
		assertTrue(meta.isTableExist("tbl_m"));
		assertFalse(meta.isTableExist("tbl_n"));
		// The objects are dropped so the named database is empty again for a later run in the same
		// JVM.
		jdbc.execute("drop view tbl_v");
		jdbc.execute("drop table tbl_m");
	}
}

/*
 * Checks that TableMetaUtil maps a data source alias to a working JdbcTemplate and to the
 * BaseTableMeta subclass for that source's database. The default source gives H2, and a source
 * registered at runtime through DataSourceUtil gives PostgreSQL. An unknown alias must fail with a
 * DataSourceException that names it.
 */
package com.lc.ibps.base.db.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.boot.test.context.SpringBootTest;

import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.exception.DataSourceException;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.impl.h2.H2TableMeta;
import com.lc.ibps.base.db.table.impl.postgre.PostgreTableMeta;
import com.lc.ibps.test.TestApplication;
import com.lc.ibps.test.TestDataSources;

@SpringBootTest(classes = TestApplication.class)
class TableMetaUtilTest {
	@Test
	void aliasGivesTemplateAndMeta() throws Exception {
		// The template returned for the dataSource alias must actually reach a database and answer
		// a query.
		assertEquals(1, TableMetaUtil.getJdbcTemplateByDsAlias("dataSource").queryForObject("select 1", Integer.class));
		BaseTableMeta meta = TableMetaUtil.getTableMetaByDsAlias("dataSource");
		assertInstanceOf(H2TableMeta.class, meta);
		assertFalse(meta.isTableExist("ds_none"));
		// Once ds_pg is registered, the alias lookup must return PostgreSQL meta for it.
		DataSourceUtil.addDataSource("ds_pg", TestDataSources.of("postgres"));
		assertInstanceOf(PostgreTableMeta.class, TableMetaUtil.getTableMetaByDsAlias("ds_pg"));
		for (Executable call : new Executable[] { () -> TableMetaUtil.getJdbcTemplateByDsAlias("ds_none"),
				() -> TableMetaUtil.getTableMetaByDsAlias("ds_none") }) {
			// Both lookups must put the unknown alias in their message.
			assertTrue(assertThrows(DataSourceException.class, call).getMessage().contains("ds_none"));
		}
	}
}

/*
 * Runs TableOperatorScenario under the mariadb profile with MySQL's information_schema settings,
 * and adds one check on NOT NULL date columns created without a default.
 */
package com.lc.ibps.base.db.table.impl.mysql;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.db.table.impl.TableOperatorScenario;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.ActiveProfiles;

@ActiveProfiles("mariadb")
class MySQLTableOperatorTest extends TableOperatorScenario {
	MySQLTableOperatorTest() {
		super("database()", "column_comment", "table_comment",
				"select count(*) from information_schema.statistics where table_schema = database() and index_name = ?", "2020-01-02");
	}

	@Test
	void givesNotNullDateCurrentTimestamp() throws Exception {
		// Dropping first clears any tbl_rule left by an earlier run.
		op.dropTable("tbl_rule");
		// Neither column has a default. createTable must accept the NOT NULL varchar v_ here, and
		// d_ and e_ must come back NOT NULL with a current_timestamp default, whether made by
		// createTable or by addColumn.
		op.createTable(table("tbl_rule", null, col("d_", "date", 0, null, "N"), col("v_", "varchar", 9, null, "N")));
		op.addColumn("tbl_rule", col("e_", "date", 0, null, "N"));
		Map<String, Map<String, Object>> c = columns("tbl_rule");
		for (String n : new String[] { "d_", "e_" }) {
			assertEquals("NO", c.get(n).get("nl"));
			// The default text is lower-cased before the prefix check, so any letter case passes.
			assertTrue(c.get(n).get("d").toString().toLowerCase().startsWith("current_timestamp"));
		}
		op.dropTable("tbl_rule");
	}
}

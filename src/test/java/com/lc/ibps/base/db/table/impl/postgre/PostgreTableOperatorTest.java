/*
 * Runs TableOperatorScenario under the postgres profile with PostgreSQL's catalog functions, and
 * adds a check of which NOT NULL columns without a default the operator refuses.
 */
package com.lc.ibps.base.db.table.impl.postgre;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.table.impl.TableOperatorScenario;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.ActiveProfiles;

@ActiveProfiles("postgres")
class PostgreTableOperatorTest extends TableOperatorScenario {
	PostgreTableOperatorTest() {
		super("current_schema()", "col_description(table_name::text::regclass, ordinal_position)",
				"obj_description(table_name::text::regclass, 'pg_class')",
				"select count(*) from pg_indexes where schemaname = current_schema() and indexname = ?", "2020-01-02");
	}

	@Test
	void refusesNotNullWithoutDefault() throws Exception {
		op.dropTable("tbl_rule");
		// createTable must fail with NOT_NULL_MSG for a NOT NULL varchar with no default. The
		// isTableExist check after it shows the failure left no table behind.
		assertEquals(NOT_NULL_MSG, assertThrows(BaseException.class,
				() -> op.createTable(table("tbl_rule", null, col("a_", "varchar", 9, null, "N")))).getMessage());
		assertFalse(meta.isTableExist("tbl_rule"));
		// blob and clob columns are accepted as NOT NULL without a default.
		op.createTable(table("tbl_rule", null, col("b_", "blob", 0, null, "N"), col("c_", "clob", 0, null, "N"), col("e_", "int", 5, null, ""), col("f_", "clob", 0, null, "")));
		// updateColumn may make the int e_ NOT NULL without a default, and the check below shows
		// e_ still has no default afterwards.
		op.updateColumn("tbl_rule", "e_", col("e_", "int", 12, null, "N"));
		// A clob becomes NOT NULL through updateColumn as well.
		op.updateColumn("tbl_rule", "f_", col("f_", "clob", 0, null, "N"));
		Map<String, Map<String, Object>> c = columns("tbl_rule");
		assertEquals("NO", c.get("b_").get("nl"));
		assertEquals("NO", c.get("c_").get("nl"));
		assertNull(c.get("e_").get("d"));
		assertEquals("NO", c.get("f_").get("nl"));
		// addColumn still applies the rule to a non-lob type.
		assertEquals(NOT_NULL_MSG, assertThrows(BaseException.class,
				() -> op.addColumn("tbl_rule", col("d_", "int", 5, null, "N"))).getMessage());
		op.dropTable("tbl_rule");
	}
}

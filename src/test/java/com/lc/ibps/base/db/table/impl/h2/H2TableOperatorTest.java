/*
 * Runs the shared TableOperatorScenario on H2, giving it schema(), the remarks columns, an index
 * count over information_schema.indexes and the date default text.
 */
package com.lc.ibps.base.db.table.impl.h2;

import com.lc.ibps.base.db.table.impl.TableOperatorScenario;

class H2TableOperatorTest extends TableOperatorScenario {
	H2TableOperatorTest() {
		super("schema()", "remarks", "remarks", "select count(*) from information_schema.indexes where table_schema = schema() and lower(index_name) = ?",
				"DATE '2020-01-02'");
	}
}

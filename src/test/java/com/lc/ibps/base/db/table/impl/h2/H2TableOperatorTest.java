package com.lc.ibps.base.db.table.impl.h2;

import com.lc.ibps.base.db.table.impl.TableOperatorScenario;

class H2TableOperatorTest extends TableOperatorScenario {
	H2TableOperatorTest() {
		super("schema()", "remarks", "remarks", null, "DATE '2020-01-02'");
	}
}

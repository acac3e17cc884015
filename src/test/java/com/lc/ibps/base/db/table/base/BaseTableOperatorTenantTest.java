/*
 * Runs DDL, batch updates and queries through the table operator bean with tenant t9 set, and
 * checks what the tenant hooks recorded and what reached the database. The static helpers from
 * TenantUtilsTest.Spi set a property and the tenant, and SEEN lists each recorded statement;
 * use(c) with no property runs after every test. The physical table shows that statements run
 * against the tenant's table name.
 */
package com.lc.ibps.base.db.table.base;

import static com.lc.ibps.base.db.tenant.utils.TenantUtilsTest.Spi.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.test.TestApplication;

import java.util.*;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = TestApplication.class)
class BaseTableOperatorTenantTest {
	@Autowired
	ConfigurableApplicationContext c;

	@AfterEach
	void reset() {
		// Runs after every test, so the property set below does not reach other tests.
		use(c);
	}

	@Test
	void runsStatementsThroughTheTenantSpi() {
		// With a batch size of 1, each statement of a batch is recorded as its own entry.
		use(c, "business.table.batch.update.size", "1");
		// Sets the Spi tenant field and the TenantContext tenant to t9 in one expression.
		TenantContext.setCurrentTenantId(tenant = "t9");
		BaseTableOperator o = (BaseTableOperator) c.getBean(ITableOperator.class);
		String[] s = { "drop table if exists tnt_o", "create table tnt_o (a int)", "insert into tnt_o values (1)",
				"insert into tnt_o values (2)", "select count(*) from tnt_o", "select a from tnt_o" };
		o.execute(s[0]);
		o.execute(s[1]);
		o.batchUpdate(new String[] { s[2] });
		o.batchUpdate(List.of(s[2], s[3]));
		// One insert from the array batch plus two from the list batch gives 3.
		assertEquals(3, o.queryForObject(s[4], Integer.class));
		o.queryForRowSet(s[5]);
		// The logical table tnt_o exists in the database as tnt_t9o.
		assertEquals(3, c.getBean(JdbcTemplate.class).queryForObject("select count(*) from tnt_t9o", Integer.class));
		List<String> want = new ArrayList<>();
		// Indexes 0 to 3 are updates and 4 to 5 are queries; index 2 appears twice because both
		// batches insert value 1. For example, entry 0 is "Dt9|test-app|drop table if exists
		// tnt_o".
		for (int i : new int[] { 0, 1, 2, 2, 3, 4, 5 })
			want.add((i < 4 ? "D" : "M") + "t9|test-app|" + s[i]);
		assertEquals(want, SEEN);
	}
}

/*
 * Checks the Ognl helpers that mapper SQL uses, both directly and through a real query. The first
 * test builds a filter with a parenthesised tenant column and two sorts and checks the order of
 * the rows the mapper returns. The second covers the emptiness, number and equality checks and the
 * two string helpers that prefix a table alias.
 */
package com.lc.ibps.base.db.ognl;

import static com.lc.ibps.base.db.ognl.Ognl.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.test.*;

@SpringBootTest(classes = TestApplication.class)
class OgnlTest {
	/**
	 * Accessors named getField and getDirection implement FieldSort directly.
	 */
	record Sort(String getField, String getDirection) implements FieldSort {
	}

	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	TestNoteQueryDao dao;

	@Test
	void mapperQueryUsesWhereAndSortHelpers() {
		TestNotes.createTable(jdbc);
		// Four rows, three of them in tenant t1.
		jdbc.execute("insert into test_note (id_, name_, code_, tenant_id_) values"
				+ " ('1','a','x','t1'), ('2','b','y','t1'), ('3','b','z','t1'), ('4','c','w','t2')");
		DefaultQueryFilter f = new DefaultQueryFilter();
		// The column is given in parentheses with IN; the query still has to return only the t1
		// rows.
		f.addFilter("(TENANT_ID_)", "t1", QueryOP.IN);
		f.getFieldSortList().add(new Sort("name_", "desc"));
		f.getFieldSortList().add(new Sort("code_", "asc"));
		// Name descending, then code ascending: b/y, b/z, a/x, giving ids 2, 3, 1.
		assertEquals(List.of("2", "3", "1"), dao.queryByQueryFilter(f).stream().map(TestNote::getId).toList());
	}

	@Test
	void helpers() {
		// A blank string, empty collections and an empty array all count as empty.
		for (Object o : new Object[] { null, "", " ", List.of(), Map.of(), new int[0] })
			assertTrue(isEmpty(o) && !isNotEmpty(o));
		// Zero and a one-element array count as not empty.
		for (Object o : new Object[] { "a", 0, List.of(1), Map.of(1, 1), new int[1] })
			assertTrue(isNotEmpty(o) && !isEmpty(o));
		assertTrue(isNumber(1) && isNumber("-1.5") && !isNumber("1a") && !isNumber(null));
		assertTrue(Ognl.equals("a", "a") && !notEquals("a", "a") && notEquals("a", "b") && notEquals(null, "a") && Ognl.equals(null, null));
		// The alias goes inside the parentheses, before TENANT_ID_; an empty string comes back
		// unchanged.
		assertEquals("(t.TENANT_ID_) in (#{a})", repTatentIdAddPrefix("(TENANT_ID_) in (#{a})", "t"));
		assertEquals("", repTatentIdAddPrefix("", "t"));
		// Each order item gets the alias, and the space after the comma is dropped: "a asc, b"
		// becomes "t.a asc,t.b".
		assertEquals("t.a asc,t.b", OrderByAddPrefix("a asc, b", "t"));
	}
}

/*
 * Runs one set of DAO and query-DAO checks against the TestNote table on the database a subclass
 * selects. Each test writes rows through dao, reads them back through q, and compares ids, audit
 * fields and the dbType value the query layer stamps into entities, parameter maps and filters.
 * Tests that change shared state (the TenantContext tenant id, TestCurrentContext flags, an extra
 * property source) undo it in a finally block, so later tests and classes start from the defaults.
 */
package com.lc.ibps.base.db.ddd.dao;

import static org.junit.jupiter.api.Assertions.*;

import cn.hutool.core.map.MapUtil;
import com.lc.ibps.api.base.query.*;
import com.lc.ibps.base.db.model.*;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.test.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Stream;
import javax.annotation.Resource;
import org.apache.ibatis.session.RowBounds;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.ThrowingSupplier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.*;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/** The DAO jobs; a subclass runs them on one database. */
@SpringBootTest(classes = TestApplication.class)
abstract class DaoCases {
	/**
	 * The record components are named getField and getDirection, so the generated accessors
	 * already implement FieldSort's getters.
	 */
	record Sort(String getField, String getDirection) implements FieldSort {}

	/**
	 * Expected database type name as the framework reports it; the MariaDB subclass passes
	 * "mysql".
	 */
	final String dbType;
	@Resource TestNoteDao dao;
	@Resource TestNoteQueryDao q;
	@Resource JdbcTemplate jdbc;
	@Resource TransactionTemplate tx;
	@Resource ConfigurableApplicationContext ctx;

	DaoCases(String dbType) {
		this.dbType = dbType;
	}

	@BeforeEach
	void table() {
		// Every count and id list below assumes the table holds only the rows the current test
		// writes.
		TestNotes.createTable(jdbc);
	}

	/**
	 * The code is the upper-cased name, so note("na", "a") has code "A"; the filter test relies on
	 * this through its CODE_ condition.
	 */
	static TestNote note(String id, String name) {
		TestNote n = new TestNote(name, name.toUpperCase());
		n.setId(id);
		return n;
	}

	/**
	 * Casts each element to TestNote and keeps list order, so assertions on the result also check
	 * row order.
	 */
	static List<String> ids(List<?> l) {
		return l.stream().map(n -> ((TestNote) n).getId()).toList();
	}

	void seed() {
		// "abcd".split("") gives four one-letter strings, so this inserts na..nd with names a..d
		// and codes A..D.
		for (String s : "abcd".split("")) dao.create(note("n" + s, s));
	}

	@Test
	void createFillsWhatIsMissing() {
		// a has a null id, b a blank id, and c a preset id and creator; create must generate ids
		// for the first two and keep c's own values.
		TestNote a = note(null, "a"), b = note(" ", "b"), c = note("c1", "c");
		c.setCreateBy("x");
		// The tenant is set only around the creates and cleared in finally, so no later test
		// inherits it.
		TenantContext.setCurrentTenantId("t9");
		try {
			for (TestNote n : List.of(a, b, c)) dao.create(n);
		} finally {
			TenantContext.setCurrentTenantId(null);
		}
		// Only on postgres does create set dbType on the entity; on the other databases it stays
		// null.
		assertEquals(dbType.equals("postgres") ? dbType : null, a.getDbType());
		TestNote r = q.get(a.getId());
		// a left creator, IP and tenant empty, so all three come from the current context.
		assertEquals(List.of("u1", "127.0.0.1", "t9"), List.of(r.getCreateBy(), r.getIp(), r.getTenantId()));
		assertNotNull(r.getCreateTime());
		assertFalse(b.getId().isBlank());
		assertNotNull(q.get(b.getId()));
		assertEquals("x", q.get("c1").getCreateBy());
	}

	@Test
	void updateStampsAndDeletesRemove() {
		TestNote a = note("1", "a");
		for (TestNote n : List.of(a, note("2", "b"), note("3", "c"))) dao.create(n);
		a.setName("z");
		a.setUpdateBy("x");
		a.setIp("x");
		// update replaces the entity's own updater and IP ("x") with the context values, as the
		// next assertion shows.
		dao.update(a);
		TestNote r = q.get("1");
		assertEquals(List.of("z", "u1", "127.0.0.1"), List.of(r.getName(), r.getUpdateBy(), r.getIp()));
		assertNotNull(r.getUpdateTime());
		dao.delete("1");
		// A null id array deletes nothing: two rows still remain.
		dao.deleteByIds((String[]) null);
		assertEquals(2, q.countAll());
		dao.deleteByIds("2", "3");
		assertEquals(0, q.countAll());
	}

	@Test
	void batchesWriteAllRowsOrNone() {
		// One list has null and empty ids, the other only null ids; both batch creates must
		// generate ids.
		List<TestNote> j = List.of(note(null, "a"), note("", "b")), m = List.of(note(null, "c"), note(null, "d"));
		dao.createJdbcBatch(j);
		dao.createMybatisBatch(m);
		Stream.concat(j.stream(), m.stream()).forEach(n -> n.setName("z"));
		dao.updateJdbcBatch(j);
		dao.updateMybatisBatch(m);
		List<TestNote> all = q.findAll();
		assertEquals(4, all.size());
		// Every row carries the context user as creator and updater after the batch create and
		// update.
		for (TestNote n : all) assertEquals(List.of("z", "u1", "u1"), List.of(n.getName(), n.getCreateBy(), n.getUpdateBy()));
		// Each batch inserts id "k" twice inside a transaction; the third insert fails, the
		// transaction rolls back, and the count stays 4, so a batch writes all rows or none.
		for (Consumer<List<TestNote>> c : List.<Consumer<List<TestNote>>>of(dao::createJdbcBatch, dao::createMybatisBatch))
			assertThrows(RuntimeException.class, () -> tx.executeWithoutResult(s -> c.accept(List.of(note("k", "k"), note("l", "l"), note("k", "k")))));
		assertEquals(4, q.countAll());
	}

	@Test
	void findersReadTheRows() {
		seed();
		Map<String, Object> p = MapUtil.of("name", "b");
		// RowBounds(1, 2) skips one row and takes two, so na..nd gives nb, nc.
		DefaultPage page = new DefaultPage(new RowBounds(1, 2));
		TestNote e = note("nb", "b");
		assertEquals("b", q.getByKey("get", e).getName());
		// getByKey stamps dbType onto the example entity passed in.
		assertEquals(dbType, e.getDbType());
		assertEquals("nd", q.getLast().getId());
		// All four rows; one row with name b, both by count and by countByKey; and getOne on
		// countAll with no filter gives 4.
		assertEquals(List.of(4, 1, 1, 4), List.of(q.countAll(), q.count(p), q.countByKey("countAll", p), q.getOne("countAll", new HashMap<>())));
		assertEquals(dbType, p.get("dbType"));
		for (List<?> l : List.of(q.findAll(), q.find(), q.findAllIds(new HashMap<>()), q.findByKey("find"), q.findList("query"), q.queryAll(), q.query("query"), q.query(new HashMap<>())))
			assertEquals(List.of("na", "nb", "nc", "nd"), ids(l));
		for (List<?> l : List.of(q.findAll(p), q.findByKey("find", p), q.findList("find", p), q.query("find", p), q.findByIds(List.of("nb"))))
			assertEquals(List.of("nb"), ids(l));
		for (List<?> l : List.of(q.findPaged(page), q.findIdsPaged(new HashMap<>(), page), q.findPaged(new HashMap<>(), page), q.findByKey("find", null, page),
				q.findList("query", null, page), q.query(new HashMap<>(), page)))
			assertEquals(List.of("nb", "nc"), ids(l));
		// Rows come back in stored order, not argument order: nc, na gives na, nc.
		assertEquals(List.of("na", "nc"), ids(q.findByIds(List.of("nc", "na"))));
		// An empty id list gives an empty result rather than an error.
		assertTrue(q.findByIds(List.of()).isEmpty());
	}

	@Test
	void queryFilterGivesWhereOrderAndPage() {
		seed();
		DefaultQueryFilter f = new DefaultQueryFilter();
		// The three name filters are joined by OR, so b, c and d match before the other conditions
		// apply.
		f.setFieldLogic(new DefaultFieldLogic(FieldRelation.OR));
		for (String s : "bcd".split("")) f.addFilter("NAME_", s, QueryOP.EQUAL);
		// The extra WHERE drops code B, leaving nc and nd.
		f.getParams().put("defaultWhere", "CODE_ <> 'B'");
		f.getFieldSortList().add(new Sort("NAME_", "DESC"));
		// Sorted by NAME_ descending the rows are nd, nc; RowBounds(1, 1) skips nd and leaves nc.
		f.setPage(new DefaultPage(new RowBounds(1, 1)));
		assertEquals(List.of("nc"), ids(q.queryByQueryFilter(f)));
		assertEquals(List.of("nc"), ids(q.findListByQueryFilter("query", f)));
		assertEquals(dbType, f.getParams().get("dbType"));
		f.setPage(null);
		assertEquals(List.of("nd", "nc"), ids(q.queryByQueryFilter(f)));
		// The id query returns nc, nd: ascending, not the filter's descending sort.
		assertEquals(List.of("nc", "nd"), ids(q.queryIdsByQueryFilter(f)));
		assertEquals(2, q.countByQueryFilter("countAll", f));
	}

	@Test
	void tenantModeShowsTheUsersTenants() {
		// Three rows, one in each tenant t0, t1 and t2.
		for (int i = 0; i < 3; i++) {
			TestNote n = note("n" + i, "x");
			n.setTenantId("t" + i);
			dao.create(n);
		}
		// switched on here, not by a context of its own, which would leave AppUtil on it for later classes
		MutablePropertySources ps = ctx.getEnvironment().getPropertySources();
		// addFirst makes this source outrank every other one; it is removed in finally.
		ps.addFirst(new MapPropertySource("tenant", Map.of("db.tenant.enabled", "true")));
		try {
			List<ThrowingSupplier<Object>> calls = List.of(() -> ids(q.find()), () -> ids(q.queryByQueryFilter(new DefaultQueryFilter())),
					() -> ids(q.findListByQueryFilter("query", new DefaultQueryFilter())), () -> q.countByQueryFilter("countAll", new DefaultQueryFilter()));
			// With tenants t0 and t1 the user sees n0 and n1, and the count is 2.
			TestCurrentContext.tenantIds = "t0,t1";
			List<String> mine = List.of("n0", "n1"), all = List.of("n0", "n1", "n2");
			assertEquals(List.of(mine, mine, mine, 2), calls.stream().map(Assertions::assertDoesNotThrow).toList());
			DefaultQueryFilter f = new DefaultQueryFilter();
			// An explicit tenant filter for t2 returns n2, although t2 is not one of the user's
			// tenants.
			f.addFilter("tenant_id_", "t2", QueryOP.EQUAL);
			assertEquals(List.of("n2"), ids(q.queryByQueryFilter(f)));
			// A super user sees all three rows through every call.
			TestCurrentContext.superUser = true;
			assertEquals(List.of(all, all, all, 3), calls.stream().map(Assertions::assertDoesNotThrow).toList());
			TestCurrentContext.superUser = false;
			TestCurrentContext.tenantIds = "";
			// With no tenant ids, the three filter-based calls fail with the same message; find()
			// is left out of this check.
			for (ThrowingSupplier<Object> c : calls.subList(1, 4))
				assertEquals("用户无组织，无法获取租户信息", assertThrows(RuntimeException.class, c::get).getMessage());
			// Logged out, all four calls fail with the login message.
			TestCurrentContext.loggedIn = false;
			for (ThrowingSupplier<Object> c : calls)
				assertEquals("用户未登录！", assertThrows(RuntimeException.class, c::get).getMessage());
		} finally {
			ps.remove("tenant");
			TestCurrentContext.reset();
		}
	}
}

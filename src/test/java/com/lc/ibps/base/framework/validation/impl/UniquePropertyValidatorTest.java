/*
 * Checks through TestNoteDao that the unique-property validator refuses inserts and updates whose
 * code or name is already stored, repeated earlier in the same batch, or held by an uncommitted
 * transaction on another thread. Before each DAO call, v sets the DAO's validator up with the
 * columns to check, the repository and the single-value mode. The message names the column label
 * and the value. The counts show that a refused call stores none of its rows.
 */
package com.lc.ibps.base.framework.validation.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.test.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import javax.annotation.Resource;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest(classes = TestApplication.class)
class UniquePropertyValidatorTest {
	/**
	 * Each column is given as property name, column name and the label the message shows.
	 */
	static final DefaultColumn CODE = new DefaultColumn("code", "code_", "编码"), NAME = new DefaultColumn("name", "name_", "名称");
	@Resource
	TestNoteDao dao;
	@Resource
	TestNoteRepository repo;
	@Resource
	JdbcTemplate jdbc;
	@Resource
	TransactionTemplate tx;

	@BeforeEach
	void table() {
		// The counts in every test assume test_note starts from this state.
		TestNotes.createTable(jdbc);
	}

	/** Sets the validator up as an application does before a call. */
	UniquePropertyValidator v(boolean single, DefaultColumn... cols) {
		UniquePropertyValidator v = dao.getUniquePropertyValidator();
		v.setValidation(UniquePropertyValidation.createUniquePropertyValidation(TestNote.class, cols));
		v.setRepository(repo);
		v.setSingleUniqueValue(single);
		return v;
	}

	static TestNote n(String name, String code) {
		return new TestNote(name, code);
	}

	static void refused(String msg, Executable call) {
		// Any exception type passes; only its message is searched, and it is printed if the search
		// fails.
		String m = assertThrows(Exception.class, call).getMessage();
		assertTrue(m.contains(msg), m);
	}

	int count() {
		return jdbc.queryForObject("select count(*) from test_note", Integer.class);
	}

	@Test
	void createRefusesStoredValue() {
		v(false, CODE);
		dao.create(n("a", "c1"));
		v(false, CODE);
		refused("数据['编码'='c1']已存在！", () -> dao.create(n("b", "c1")));
		v(false, CODE);
		// A null code and a new code both pass, which brings the count to three.
		dao.createJdbcBatch(List.of(n("b", null), n("d", "c2")));
		assertEquals(3, count());
	}

	@Test
	void batchRefusesRepeatedValue() {
		// Both the JDBC and the MyBatis batch paths must catch two rows that share c2 within one
		// batch.
		for (Consumer<List<TestNote>> batch : List.<Consumer<List<TestNote>>>of(dao::createJdbcBatch, dao::createMybatisBatch)) {
			v(false, CODE);
			refused("数据['编码'='c2']已存在！", () -> batch.accept(List.of(n("x", "c2"), n("y", "c2"))));
			v(false, CODE);
			batch.accept(List.of(n("x", "c3"), n("y", "c4")));
			jdbc.update("delete from test_note");
		}
		assertEquals(0, count());
	}

	@Test
	void updateKeepsOwnValueButNotAnothers() {
		TestNote a = n("a", "c1");
		v(false, CODE);
		dao.createJdbcBatch(List.of(a, n("b", "c2")));
		a.setName("a2");
		// In single mode over code and name, a's own stored c1 doesn't count against its update.
		v(true, CODE, NAME);
		dao.update(a);
		a.setCode("c2");
		v(false, CODE);
		refused("数据['编码'='c2']已存在！", () -> dao.update(a));
		// The refused update leaves c1 stored.
		assertEquals("c1", jdbc.queryForObject("select code_ from test_note where id_=?", String.class, a.getId()));
	}

	@Test
	void singleValueModeChecksEachProperty() {
		v(false, CODE);
		dao.create(n("a", "c1"));
		v(false, CODE, NAME);
		dao.create(n("a", "c9"));
		v(true, CODE, NAME);
		// In single mode the stored name a alone is enough to refuse, even though the pair a, c8
		// is new.
		refused("数据['名称'='a']已存在！", () -> dao.create(n("a", "c8")));
		v(true, CODE, NAME);
		refused("数据['编码'='c1']已存在！", () -> dao.create(n("z", "c1")));
		List<TestNote> rows = new ArrayList<>();
		for (int i = 0; i < 12; i++)
			rows.add(n("m" + i, i == 5 ? "c1" : "d" + i));
		v(true, CODE, NAME);
		refused("数据['编码'='c1']已存在！", () -> dao.createJdbcBatch(rows));
		assertEquals(2, count());
	}

	@Test
	void elevenOrMoreRowsTakeParallelAndBatchedPaths() {
		v(false, CODE);
		dao.create(n("a", "c5"));
		for (DefaultColumn[] cols : new DefaultColumn[][] { { CODE }, { CODE, NAME } }) {
			List<TestNote> rows = new ArrayList<>();
			for (int i = 0; i < 12; i++)
				rows.add(n(i == 5 ? "a" : "n" + i, "c" + i));
			v(false, cols);
			refused("'编码'='c5'", () -> dao.createJdbcBatch(rows));
			// With row 5 removed, the remaining eleven rows go in through the MyBatis batch.
			rows.remove(5);
			v(false, cols);
			dao.createMybatisBatch(rows);
			// Clearing the ids makes the same rows inserts again, now clashing with their stored
			// copies.
			rows.forEach(r -> r.setId(null));
			v(false, cols);
			refused("'编码'='c11'", () -> dao.createJdbcBatch(rows));
			// Keeps the first a/c5 row for the next column set.
			jdbc.update("delete from test_note where code_<>'c5'");
		}
	}

	@Test
	void valueHeldInTransactionIsRefusedToAnotherThread() throws Exception {
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			tx.executeWithoutResult(s -> {
				v(false, CODE);
				// c7 is inserted but stays uncommitted while the callback runs.
				dao.create(n("a", "c7"));
				Future<?> f = other.submit(() -> {
					v(false, CODE);
					dao.create(n("b", "c7"));
				});
				// The other thread's insert of c7 must be refused while the first insert is still
				// uncommitted.
				refused("数据['编码'='c7']已存在！", () -> f.get());
				// The rollback removes the first c7, so the later insert from the other thread
				// succeeds and the count ends at one.
				s.setRollbackOnly();
			});
			other.submit(() -> {
				v(false, CODE);
				dao.create(n("b", "c7"));
			}).get();
		} finally {
			other.shutdown();
		}
		assertEquals(1, count());
	}

	@Test
	void noRepositoryAndSkip() {
		v(false, CODE).setRepository(null);
		// With no repository, the call fails with this message.
		refused("Function 'repository' is null.", () -> dao.create(n("a", "c1")));
		v(false, CODE);
		dao.create(n("a", "c1"));
		// While skipping is set, the duplicate c1 gets in. removeSkipValidation sits in finally so
		// the DAO's validator doesn't go on skipping.
		v(false, CODE).setSkipValidation();
		try {
			dao.create(n("a", "c1"));
		} finally {
			dao.getUniquePropertyValidator().removeSkipValidation();
		}
		// One checked c1 and one skipped duplicate.
		assertEquals(2, count());
	}
}

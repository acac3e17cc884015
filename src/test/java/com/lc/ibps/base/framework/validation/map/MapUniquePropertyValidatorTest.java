/*
 * Checks MapUniquePropertyValidator, which validates rows given as maps against val_note through a
 * JdbcTemplate, counting only stored rows of type a. Each check takes a new validator from the
 * ObjectProvider and sets the validation, template, single-value mode and update mode. It then
 * validates and calls processAfterInvoke in finally. The result is the errors' text, with one line
 * per refused row, or an empty string when every row passes.
 */
package com.lc.ibps.base.framework.validation.map;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.table.model.Table;
import com.lc.ibps.test.TestApplication;
import java.util.*;
import java.util.concurrent.*;
import javax.annotation.Resource;
import org.junit.jupiter.api.*;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest(classes = TestApplication.class)
class MapUniquePropertyValidatorTest {
	/**
	 * PK is what lets an update ignore the row's own stored values.
	 */
	static final DefaultColumn PK = new DefaultColumn("id", "id_", "主键"), CODE = new DefaultColumn("code", "code_", "编码"),
			NAME = new DefaultColumn("name", "name_", "名称");
	static final String C1 = "数据['编码'='c1']已存在！";
	@Resource
	ObjectProvider<MapUniquePropertyValidator> validators;
	@Resource
	JdbcTemplate jdbc;
	@Resource
	TransactionTemplate tx;

	@BeforeEach
	void table() {
		jdbc.execute("drop table if exists val_note");
		// Rows 1 and 3 are of type a and row 2 of type b, so under val's filter c2 and n2 count as
		// free.
		jdbc.execute("create table val_note (id_ varchar(64) primary key, code_ varchar(64), name_ varchar(64), type_ varchar(8))");
		for (String r : new String[] { "1,c1,n1,a", "2,c2,n2,b", "3,c3,n3,a" })
			jdbc.update("insert into val_note values (?,?,?,?)", (Object[]) r.split(","));
	}

	/** Validates the rows as of type 'a' and returns the messages, or null when nothing was checked. */
	static MapUniquePropertyValidation val(DefaultColumn... cols) {
		Table t = new Table();
		t.setName("val_note");
		// The single query field limits the lookup to type_ equal to a.
		return new MapUniquePropertyValidation(t, PK, List.of(cols), List.of(new DefaultQueryField("type_", "type", QueryOP.EQUAL, "a")));
	}

	String check(boolean single, boolean update, JdbcTemplate jt, List<Map> rows, DefaultColumn... cols) {
		MapUniquePropertyValidator v = validators.getObject();
		v.setValidation(val(cols));
		v.setJdbcTemplate(jt);
		v.setSingleUniqueValue(single);
		v.setUpdate(update);
		try {
			MapValidationErrors e = v.validate(rows);
			// null comes back only when validate gives no errors object.
			return e == null ? null : e.toString();
		} finally {
			// Runs in finally, so it follows every validate call even if one throws.
			v.processAfterInvoke();
		}
	}

	String check(boolean single, boolean update, List<Map> rows, DefaultColumn... cols) {
		return check(single, update, jdbc, rows, cols);
	}

	static Map row(String... kv) {
		Map m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	void insertRefusesStoredAndRepeatedValues() {
		// c1 is stored on a type-a row, so it is refused.
		assertEquals(C1, check(false, false, List.of(row("code", "c1")), CODE));
		assertEquals("", check(false, false, List.of(row("code", "c2")), CODE));
		// A row without a code passes.
		assertEquals("", check(false, false, List.of(row("name", "x"), row("code", "c9")), CODE));
		// Two new rows that repeat c5 are each reported, so the text has two lines.
		assertEquals("数据['编码'='c5']已存在！\n数据['编码'='c5']已存在！", check(false, false, List.of(row("code", "c5"), row("code", "c5")), CODE));
	}

	@Test
	void updateKeepsOwnValueButNotAnothers() {
		// Row 1 keeps its own c1 in single mode, because its own id is left out of the check.
		assertEquals("", check(true, true, List.of(row("id", "1", "code", "c1", "name", "x")), CODE, NAME));
		// Moving row 1 to c3 clashes with row 3.
		assertEquals("数据['编码'='c3']已存在！", check(false, true, List.of(row("id", "1", "code", "c3", "name", "n1")), CODE));
		jdbc.update("update val_note set code_ = null where id_ = '3'");
		// With row 3's code set to null, row 3 may take c9.
		assertEquals("", check(false, true, List.of(row("id", "3", "code", "c9")), CODE));
	}

	@Test
	void singleValueModeChecksEachProperty() {
		assertEquals("", check(false, false, List.of(row("code", "c9", "name", "n1")), CODE, NAME));
		// Without single mode the pair c9, n1 is new and passes. In single mode n1 alone is
		// stored, so it is refused.
		assertEquals("数据['名称'='n1']已存在！", check(true, false, List.of(row("code", "c9", "name", "n1")), CODE, NAME));
		List<Map> rows = new ArrayList<>();
		for (int i = 0; i < 12; i++)
			rows.add(row("code", i == 5 ? "c1" : "d" + i, "name", "m" + i));
		// In the twelve-row list, only row 5 repeats the stored c1, so it alone is reported.
		assertEquals(C1, check(true, false, rows, CODE, NAME));
	}

	@Test
	void elevenOrMoreRowsTakeParallelAndBatchedPaths() {
		List<Map> rows = new ArrayList<>();
		for (int i = 1; i < 13; i++)
			rows.add(row("code", "c" + i, "name", "n" + i));
		// Among c1 to c12, c1 and c3 are stored on type-a rows and c2 only on type b, so two lines
		// result. With both columns, the pairs c1/n1 and c3/n3 are reported in one message each.
		assertEquals(C1 + "\n数据['编码'='c3']已存在！", check(false, false, rows, CODE));
		assertEquals("数据['编码'='c1','名称'='n1']已存在！\n数据['编码'='c3','名称'='n3']已存在！", check(false, false, rows, CODE, NAME));
	}

	@Test
	void valueHeldInTransactionIsRefusedToAnotherThread() throws Exception {
		ExecutorService other = Executors.newSingleThreadExecutor();
		Callable<String> c7 = () -> check(false, false, List.of(row("code", "c7")), CODE);
		try {
			tx.executeWithoutResult(s -> {
				// Inside the transaction c7 passes even though no row is written. While this
				// transaction is open, the other thread's check of c7 must be refused.
				assertEquals("", check(false, false, List.of(row("code", "c7")), CODE));
				// assertDoesNotThrow shows the refusal comes back as text, not as an exception.
				assertEquals("数据['编码'='c7']已存在！", assertDoesNotThrow(() -> other.submit(c7).get()));
			});
			// Once the transaction ends, the same check passes.
			assertEquals("", other.submit(c7).get());
		} finally {
			other.shutdown();
		}
	}

	@Test
	void noJdbcTemplateAndSkip() {
		// A null template is reported as error text rather than thrown.
		assertEquals("Function 'jdbcTemplate' is null.", check(false, false, null, List.of(row("code", "c1")), CODE));
		MapUniquePropertyValidator v = validators.getObject();
		v.setSkipValidation();
		v.setValidation(val(CODE));
		v.setJdbcTemplate(jdbc);
		// With skip set, validate returns null instead of refusing the stored c1.
		assertNull(v.validate(List.of(row("code", "c1"))));
	}
}

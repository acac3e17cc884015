/*
 * Checks the DbQueryUtil helpers that turn a query-field type code into a parameter name, a
 * comparison operator and a typed value. Codes are used as they stand. LOW, HIGH and MULTI group
 * them by the name and operator the tests expect.
 */
package com.lc.ibps.base.db.util;

import static com.lc.ibps.api.base.query.QueryOP.*;
import static com.lc.ibps.base.db.util.DbQueryUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.query.QueryOP;

class DbQueryUtilTest {
	/**
	 * LOW codes get a begin_ name and GREAT_EQUAL, HIGH codes get end_ and LESS_EQUAL, and MULTI
	 * codes get a numeric suffix.
	 */
	static final String LOW = "LL NL DBL BDL FTL SNL DL", HIGH = "LG NG DBG BDG FTG SNG DG",
			MULTI = "SMV SLMV SLLMV SLRMV LMV NMV DBMV BDMV FTMV SNMV DMV";

	@Test
	void fieldNames() {
		// Only the text up to the first dot is dropped, so a.b.c gives begin_b.c.
		for (String c : LOW.split(" "))
			assertEquals("begin_b.c", getField(c, "a.b.c"));
		for (String c : HIGH.split(" "))
			assertEquals("end_n", getField(c, "t.n"));
		for (String c : "S SL SLR SLL SIN L N DB BD FT SN B D".split(" "))
			assertEquals("n", getField(c, "n"));
		for (String c : MULTI.split(" "))
			assertTrue(getField(c, "t.n").matches("n_-?\\d+"), c);
	}

	@Test
	void compareOps() {
		// X is not a known code and compares with EQUAL.
		Object[][] t = { { "S D L N B X", EQUAL }, { "SL SLR SLL", LIKE }, { "SIN", IN }, { LOW, GREAT_EQUAL },
				{ HIGH, LESS_EQUAL } };
		for (Object[] r : t)
			for (String c : ((String) r[0]).split(" "))
				assertEquals((QueryOP) r[1], getCompare(c), c);
	}

	@Test
	void values() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date day = f.parse("2024-03-05 00:00:00.000"), at = f.parse("2024-03-05 10:30:00.000"),
				end = f.parse("2024-03-05 23:59:59.999");
		// Each row holds code, input, expected value and an optional date pattern. B gives true
		// for 1 and TRUE and false for 2 and no. DG on a bare date moves to that day's last
		// millisecond, but keeps a given time as it is.
		Object[][] t = { { "S", "a", "a" }, { "SL", "a", "%a%" }, { "SLR", "a", "a%" }, { "SLL", "a", "%a" },
				{ "SIN", "a,b", "a,b" }, { "X", "a", "a" }, { "L", "7", 7L }, { "LG", "7", 7L }, { "NL", "7", 7 },
				{ "DBG", "7.5", 7.5d }, { "BDL", "7.50", new BigDecimal("7.50") }, { "FTG", "7.5", 7.5f },
				{ "SN", "7", (short) 7 }, { "B", "1", true }, { "B", "2", false }, { "B", "TRUE", true },
				{ "B", "no", false }, { "D", "2024-03-05", day }, { "DL", "2024-03-05 10:30:00", at },
				{ "D", "05/03/2024", day, "dd/MM/yyyy" },
				{ "DG", "2024-03-05", end }, { "DG", "2024-03-05 10:30:00", at },
				{ "DG", "05/03/2024", end, "dd/MM/yyyy" } };
		for (Object[] r : t)
			assertEquals(r[2], getObjValue((String) r[0], (String) r[1], r.length > 3 ? (String) r[3] : null),
					r[0] + " " + r[1]);
		// The two-argument form reads yyyy-MM-dd.
		assertEquals(day, getObjValue("D", "2024-03-05"));
		for (String c : "L NG DB BD FTL SNG".split(" "))
			assertThrows(NumberFormatException.class, () -> getObjValue(c, "x"), c);
		for (String c : "D DL DG".split(" "))
			assertThrows(IllegalArgumentException.class, () -> getObjValue(c, "2024-03-05", "dd/MM/yyyy"), c);
	}
}

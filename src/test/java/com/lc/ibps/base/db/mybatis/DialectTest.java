/*
 * Checks how each Dialect rewrites a select into a paged select for one page size of 10. A table
 * of rows gives dialect, input SQL, offset and expected output; one loop runs every row, then a
 * final check shows that the plain SQL Server dialect rejects a non-zero offset. The rows cover
 * offset 0 against offset 20, FOR UPDATE clauses, DISTINCT, ORDER BY, and SQL in which only the
 * part between the page markers is paged.
 */
package com.lc.ibps.base.db.mybatis;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.db.mybatis.dialect.*;

import org.junit.jupiter.api.Test;

class DialectTest {
	/**
	 * S is a plain select; M wraps S in page markers, and only the marked part is rewritten while
	 * the outer select stays as written.
	 */
	static final String S = "select a from t", M = "select * from ({{pageSqlStart}}select a from t{{pageSqlEnd}}) x";

	@Test
	void pagesEachDatabasesWay() {
		Dialect my = new MySQLDialect(), pg = new PostgreSQLDialect(), ora = new OracleDialect(), ms = new SQLServerDialect(),
				ms5 = new SQLServer2005Dialect(), db2 = new DB2Dialect();
		// Prefix of the SQL Server 2005 form, which numbers rows with ROW_NUMBER and keeps one
		// range of those numbers.
		String rn = "SELECT * FROM ( SELECT TOP 100 PERCENT ROW_NUMBER() OVER (";
		String e = " ) query WHERE query.__row_number__ BETWEEN 1 AND 10 ORDER BY query.__row_number__";
		String d = "SELECT * FROM ( SELECT DISTINCT TOP 100 PERCENT ROW_NUMBER() OVER (", x = ") as __row_number__, ttt.*, CURRENT_TIMESTAMP curTime from (SELECT DISTINCT  ";
		String ora20 = "select * from ( select row_.*, rownum rownum_ from ( select a from t ) row_ ) where rownum_ <= 20+10 and rownum_ > 20";
		String db220 = "select * from ( select row_.*, row_number() over() rownum_ from ( select a from t ) row_ ) temp_ where rownum_ > 20 and rownum_ <= 20+10 order by rownum_";
		// Examples: MySQL offset 20 gives "limit 20,10"; SQL Server 2005 offset 20 keeps row
		// numbers 21 to 30; Oracle moves an upper-case FOR UPDATE outside the paging wrapper in
		// lower case; a DISTINCT ORDER BY loses its table prefixes ("ORDER BY a,b"); a leading
		// newline and spaces are dropped.
		Object[][] rows = { { my, S, 0, "select a from t limit 10" }, { my, S, 20, "select a from t limit 20,10" },
				{ my, M, 20, "select * from (select a from t limit 20,10) x" }, { pg, S, 0, "select a from t limit 10" },
				{ pg, S, 20, "select a from t limit 10 offset 20" }, { pg, M, 20, "select * from (select a from t limit 10 offset 20) x" },
				{ new H2Dialect(), S, 20, "select a from t limit 10 offset 20" }, { ora, S, 0, "select * from ( select a from t ) where rownum <= 10" },
				{ ora, S + " FOR UPDATE", 20, ora20 + " for update" }, { ora, M + " for update", 20, "select * from (" + ora20 + ") x for update" },
				{ ms, S, 0, "select top 10 a from t" }, { ms, "select distinct a from t", 0, "select distinct top 10 a from t" },
				{ ms, M, 0, "select * from (select top 10 a from t) x" },
				{ ms5, S, 20, rn + "ORDER BY CURRENT_TIMESTAMP) as __row_number__,  a from t ) query WHERE query.__row_number__ BETWEEN 21 AND 30 ORDER BY query.__row_number__" },
				{ ms5, "{{pageSqlStart}}SELECT DISTINCT t.a FROM t ORDER BY t.a{{pageSqlEnd}}", 0, "SELECT * FROM ( SELECT DISTINCT TOP 100 PERCENT ROW_NUMBER() OVER (ORDER BY a) as __row_number__, ttt.*, "
						+ "CURRENT_TIMESTAMP curTime from (SELECT DISTINCT  t.a FROM t ) ttt ORDER BY a  ) query WHERE query.__row_number__ BETWEEN 1 AND 10 ORDER BY query.__row_number__" },
				{ ms5, "\n  select a from t", 0, rn + "ORDER BY CURRENT_TIMESTAMP) as __row_number__,  a from t" + e },
				{ ms5, "select distinct a from t", 0, d + "ORDER BY CURRENT_TIMESTAMP" + x + "a from t) ttt ORDER BY CURRENT_TIMESTAMP " + e },
				{ ms5, "select distinct t.a, t.b from t order by t.a, t.b", 0, d + "ORDER BY a,b" + x + "t.a, t.b from t ) ttt ORDER BY a,b " + e },
				{ ms5, "select distinct a from t order by a", 0, d + "ORDER BY a" + x + "a from t ) ttt ORDER BY a " + e },
				{ ms5, "select * from ( select distinct a from t order by a) x", 0,
						rn + "ORDER BY CURRENT_TIMESTAMP) as __row_number__,  * from (select distinct top 100 percent a from t order by a) x" + e },
				{ db2, S, 0, "select a from t fetch first 10 rows only" }, { db2, S, 20, db220 }, { db2, M, 20, "select * from (" + db220 + ") x" } };
		for (Object[] r : rows) {
			// The message names the dialect class and input SQL, so a failing row can be found.
			assertEquals(r[3], ((Dialect) r[0]).getLimitString((String) r[1], (Integer) r[2], 10), r[0].getClass().getSimpleName() + " " + r[1]);
		}
		// The older SQL Server dialect pages only with TOP and throws for any non-zero offset.
		assertThrows(UnsupportedOperationException.class, () -> ms.getLimitString(S, 20, 10));
	}
}

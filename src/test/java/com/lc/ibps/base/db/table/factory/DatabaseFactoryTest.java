/*
 * Checks that DatabaseFactory maps each supported database key to its own table operator, table
 * meta, index operator, view operator and dialect. One row per key lists the expected classes in
 * the same order as the lookup array, so one nested loop checks every pair. Keys that are unknown,
 * in the wrong case, empty or null must throw for every lookup, each with the factory's own
 * message.
 */
package com.lc.ibps.base.db.table.factory;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.db.mybatis.dialect.*;
import com.lc.ibps.base.db.table.impl.db2.*;
import com.lc.ibps.base.db.table.impl.dm.*;
import com.lc.ibps.base.db.table.impl.h2.*;
import com.lc.ibps.base.db.table.impl.kingbase.*;
import com.lc.ibps.base.db.table.impl.mysql.*;
import com.lc.ibps.base.db.table.impl.oracle.*;
import com.lc.ibps.base.db.table.impl.postgre.*;
import com.lc.ibps.base.db.table.impl.sqlserver.*;

import org.junit.jupiter.api.Test;

class DatabaseFactoryTest {
	/**
	 * Lets factory methods that declare checked exceptions be used as method references.
	 */
	interface Lookup {
		Object get(String key) throws Exception;
	}

	@Test
	void eachKeyGivesItsDatabasesClassesAndOthersThrow() throws Exception {
		Lookup[] lookups = { DatabaseFactory::getTableOperator, DatabaseFactory::getTableMetaByDbType, DatabaseFactory::getIndexOperator,
				DatabaseFactory::getViewOperator, DatabaseFactory::getDialect };
		// Each row holds the key, then the expected classes in lookup order; "mssql" and
		// "microsoft sql server" map to the same classes.
		Object[][] rows = {
				{ "mysql", MySQLTableOperator.class, MySQLTableMeta.class, MySQLIndexOperator.class, MySQLViewOperator.class, MySQLDialect.class },
				{ "postgres", PostgreTableOperator.class, PostgreTableMeta.class, PostgreIndexOperator.class, PostgreViewOperator.class, PostgreSQLDialect.class },
				{ "h2", H2TableOperator.class, H2TableMeta.class, H2IndexOperator.class, H2ViewOperator.class, H2Dialect.class },
				{ "oracle", OracleTableOperator.class, OracleTableMeta.class, OracleIndexOperator.class, OracleViewOperator.class, OracleDialect.class },
				{ "dm", DmTableOperator.class, DmTableMeta.class, DmIndexOperator.class, DmViewOperator.class, DmDialect.class },
				{ "kingbase", KingbaseTableOperator.class, KingbaseTableMeta.class, KingbaseIndexOperator.class, KingbaseViewOperator.class, KingbaseDialect.class },
				{ "db2", DB2TableOperator.class, DB2TableMeta.class, DB2IndexOperator.class, DB2ViewOperator.class, DB2Dialect.class },
				{ "mssql", SQLServerTableOperator.class, SQLServerTableMeta.class, SQLServerIndexOperator.class, SQLServerViewOperator.class, SQLServer2005Dialect.class },
				{ "microsoft sql server", SQLServerTableOperator.class, SQLServerTableMeta.class, SQLServerIndexOperator.class, SQLServerViewOperator.class, SQLServer2005Dialect.class } };
		for (Object[] row : rows) {
			for (int i = 0; i < lookups.length; i++) {
				// The message gives the key and lookup index, so a failure points to one cell.
				assertEquals(row[i + 1], lookups[i].get((String) row[0]).getClass(), row[0] + " " + i);
			}
		}
		// Matching is exact: "Oracle" fails even though "oracle" works, and null fails like an
		// unknown key.
		for (String key : new String[] { "sqlite", "Oracle", "", null }) {
			for (Lookup lookup : lookups) {
				assertEquals(DatabaseFactory.EXCEPTION_MSG, assertThrows(Exception.class, () -> lookup.get(key)).getMessage());
			}
		}
	}
}

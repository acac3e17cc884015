/*
 * Checks that the type detected for each test data source is a key the database factory resolves
 * to a table meta.
 */
package com.lc.ibps.base.datasource.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.lc.ibps.base.db.table.factory.DatabaseFactory;
import com.lc.ibps.test.TestDataSources;

class DbUtilTest {
	@ParameterizedTest
	@CsvSource({ ",h2", "mariadb,mysql", "postgres,postgres" })
	void dbTypeIsTheFactoryKey(String profile, String type) throws Exception {
		String dbType = DbUtil.getDbTypeByDataSource(TestDataSources.of(profile));
		assertEquals(type, dbType);
		assertNotNull(DatabaseFactory.getTableMetaByDbType(dbType));
	}
}

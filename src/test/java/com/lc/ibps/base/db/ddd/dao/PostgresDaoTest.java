/*
 * Runs DaoCases under the postgres profile, expecting dbType "postgres".
 */
package com.lc.ibps.base.db.ddd.dao;

@org.springframework.test.context.ActiveProfiles("postgres")
class PostgresDaoTest extends DaoCases {
	PostgresDaoTest() {
		super("postgres");
	}
}

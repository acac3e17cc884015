/*
 * Runs DaoCases under the mariadb profile; the framework reports "mysql".
 */
package com.lc.ibps.base.db.ddd.dao;

@org.springframework.test.context.ActiveProfiles("mariadb")
class MariadbDaoTest extends DaoCases {
	MariadbDaoTest() {
		super("mysql");
	}
}

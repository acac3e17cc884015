/*
 * Runs DaoCases on the default profile, expecting dbType "h2".
 */
package com.lc.ibps.base.db.ddd.dao;

class H2DaoTest extends DaoCases {
	H2DaoTest() {
		super("h2");
	}
}

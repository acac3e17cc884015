/*
 * Read-side DAO that returns the same namespace as TestNoteDao, TestNote's fully qualified class
 * name.
 */
package com.lc.ibps.test;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class TestNoteQueryDao extends MyBatisQueryDaoImpl<String, TestNote> {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return TestNote.class.getName();
	}
}

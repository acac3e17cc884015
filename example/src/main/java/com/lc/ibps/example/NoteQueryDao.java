/*
 * Read-side repository the example queries with a QueryFilter; it returns the same namespace as
 * NoteDao, the Note class name.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class NoteQueryDao extends MyBatisQueryDaoImpl<String, Note> {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return Note.class.getName();
	}
}

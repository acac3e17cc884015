/*
 * Repository the example creates Note rows through; its namespace is the fully qualified Note
 * class name, also used by NoteQueryDao.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class NoteDao extends MyBatisDaoImpl<String, Note> {
	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return Note.class.getName();
	}
}

/*
 * Passes lookups by id and by query filter straight to the injected TestNoteQueryDao, which is its
 * only collaborator.
 */
package com.lc.ibps.test;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * The application's repository over its query DAO, as the unique-value validator reads it.
 */
@Component
public class TestNoteRepository implements IRepository<TestNote> {
	@Resource
	private TestNoteQueryDao queryDao;

	@Override
	public TestNote get(String id) {
		return queryDao.get(id);
	}

	@Override
	public List<TestNote> query(QueryFilter queryFilter) {
		return queryDao.queryByQueryFilter(queryFilter);
	}

	/**
	 * No cache sits in front of the DAO, so both cache toggles do nothing.
	 */
	@Override
	public void setSkipCache() {
	}

	@Override
	public void removeSkipCache() {
	}
}

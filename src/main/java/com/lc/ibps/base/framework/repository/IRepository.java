package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.query.QueryFilter;

import java.util.List;

/**
 * 仓库：按主键或条件读取实体。
 */
public interface IRepository<T> {

	T get(String id);

	List<T> query(QueryFilter queryFilter);

	/**
	 * Reads bypass the cache until removeSkipCache.
	 */
	void setSkipCache();

	void removeSkipCache();
}

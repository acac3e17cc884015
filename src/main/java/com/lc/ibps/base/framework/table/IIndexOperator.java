/*
 * Creates a database index from an Index definition and reports failures as SQLException.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.base.framework.table.model.Index;

import java.sql.SQLException;

/**
 * 索引操作接口。
 */
public interface IIndexOperator {

	void createIndex(Index index) throws SQLException;

}

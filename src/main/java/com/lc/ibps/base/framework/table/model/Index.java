/*
 * Read-write contract for an index: its table, name, comment and ordered column names.
 */
package com.lc.ibps.base.framework.table.model;

import java.util.List;

/**
 * 索引定义。
 */
public interface Index {

	String getTableName();

	void setTableName(String tableName);

	String getIndexName();

	void setIndexName(String indexName);

	String getIndexComment();

	void setIndexComment(String indexComment);

	List<String> getColumnList();

	void setColumnList(List<String> columnList);

}

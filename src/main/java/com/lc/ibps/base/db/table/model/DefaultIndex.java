/*
 * Mutable index definition that names its table, its index name and comment, and the ordered names
 * of the columns it covers.
 */
package com.lc.ibps.base.db.table.model;

import com.lc.ibps.base.framework.table.model.Index;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引定义的默认实现。
 */
public class DefaultIndex implements Index {

	private String tableName;
	private String indexName;
	private String indexComment;
	/**
	 * Starts as an empty list that getColumnList returns directly, so callers can add column names
	 * in place until setColumnList replaces it.
	 */
	private List<String> columnList = new ArrayList<String>();

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getIndexName() {
		return indexName;
	}

	@Override
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	@Override
	public String getIndexComment() {
		return indexComment;
	}

	@Override
	public void setIndexComment(String indexComment) {
		this.indexComment = indexComment;
	}

	@Override
	public List<String> getColumnList() {
		return columnList;
	}

	@Override
	public void setColumnList(List<String> columnList) {
		this.columnList = columnList;
	}

}

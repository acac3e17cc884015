/*
 * Mutable table definition holding a name, a comment and its column definitions.
 */
package com.lc.ibps.base.framework.table.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 表定义：表名、注释和字段。
 */
public class Table {

	private String name;
	private String comment;
	/**
	 * Starts empty, and the getter returns this list itself, so columns can be appended in place.
	 */
	private List<Column> columnList = new ArrayList<Column>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<Column> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<Column> columnList) {
		this.columnList = columnList;
	}

}

/*
 * Contract for changing table structure: create and drop tables, add or alter columns singly or in
 * batches, and add or remove foreign keys.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.sql.SQLException;
import java.util.List;

/**
 * 表结构操作接口。
 */
public interface ITableOperator {

	void createTable(Table table) throws SQLException;

	/**
	 * 删除表，表不存在时直接返回。
	 */
	void dropTable(String tableName) throws SQLException;

	void updateTableComment(String tableName, String comment) throws SQLException;

	void addColumn(String tableName, Column column) throws SQLException;

	void addColumnBatch(String tableName, List<Column> columns) throws SQLException;

	/**
	 * 修改字段，columnName 为原字段名，与 column 的名称不同时改名。
	 */
	void updateColumn(String tableName, String columnName, Column column) throws SQLException;

	/**
	 * 批量修改字段，columnNames 与 columns 按位置对应。
	 */
	void updateColumnBatch(String tableName, List<String> columnNames, List<Column> columns) throws SQLException;

	/**
	 * pkTableName and pkField name the referenced side, and fkTableName and fkField the
	 * referencing side. No SQLException is declared, so failures can only surface as unchecked
	 * exceptions.
	 */
	void addForeignKey(String pkTableName, String fkTableName, String pkField, String fkField);

	void dropForeignKey(String tableName, String keyName);

}

package com.lc.ibps.base.framework.table;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * 表元数据接口。
 */
public interface ITableMeta {

	/**
	 * 当前库（模式）中是否没有任何表。
	 */
	boolean isEmpty();

	/**
	 * 字段在当前数据库中的类型定义，如 VARCHAR(50)。
	 */
	String getColumnType(Column column);

	/**
	 * 当前库（模式）中是否存在该表。
	 */
	boolean isTableExist(String tableName);

}

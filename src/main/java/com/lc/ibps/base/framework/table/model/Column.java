/*
 * Read-write contract for one column definition, used in table building, DDL generation and
 * unique-value validation. It keeps both the database column name and the entity attribute code.
 */
package com.lc.ibps.base.framework.table.model;

/**
 * 字段定义。
 * <p>
 * columnType 取 varchar、number、int、date、clob、blob；isNull、isPk、isFk 取 "Y" / "N"。
 * </p>
 */
public interface Column {

	/**
	 * 字段名（数据库列名）。
	 */
	String getName();

	void setName(String name);

	/**
	 * 属性名（实体字段名）。
	 */
	String getAttrCode();

	void setAttrCode(String attrCode);

	String getComment();

	void setComment(String comment);

	String getColumnType();

	void setColumnType(String columnType);

	int getCharLen();

	void setCharLen(int charLen);

	int getIntLen();

	void setIntLen(int intLen);

	int getDecimalLen();

	void setDecimalLen(int decimalLen);

	String getDefaultValue();

	void setDefaultValue(String defaultValue);

	/**
	 * 日期默认值的格式。
	 */
	String getFormat();

	void setFormat(String format);

	/**
	 * The SQL Server operator reads "N" here case-insensitively and turns it into NOT NULL.
	 */
	String getIsNull();

	void setIsNull(String isNull);

	/**
	 * The SQL Server operator treats a column as a key only for exactly "Y".
	 */
	String getIsPk();

	void setIsPk(String isPk);

	String getIsFk();

	void setIsFk(String isFk);

	String getTableName();

	void setTableName(String tableName);

	/**
	 * 修改字段时是否按 isNull 更新可空性。
	 */
	boolean isUpdateNull();

	void setUpdateNull(boolean updateNull);

	/**
	 * 唯一校验时是否跳过该字段。
	 */
	boolean isSkip();

	void setSkip(boolean skip);

}

/*
 * Holds one column definition as plain mutable properties behind the Column interface. Its
 * defaults make an unconfigured column a nullable varchar that is neither a primary nor a foreign
 * key. The table operators read the type, lengths and Y/N flags to build DDL. The Map unique-value
 * validation reads attrCode, comment and skip to build its duplicate message.
 */
package com.lc.ibps.base.db.table.model;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * 字段定义的默认实现；未设置时可为空、非主键、非外键、varchar 类型。
 */
public class DefaultColumn implements Column {

	private String name;
	private String attrCode;
	private String comment;
	/**
	 * This is the type used when none is set; the three lengths default to 0.
	 */
	private String columnType = "varchar";
	private int charLen;
	private int intLen;
	private int decimalLen;
	private String defaultValue;
	private String format;
	/**
	 * The flags are "Y"/"N" strings. The SQL Server operator counts isPk and isFk only when they
	 * are exactly uppercase "Y".
	 */
	private String isNull = "Y";
	private String isPk = "N";
	private String isFk = "N";
	private String tableName;
	/**
	 * Both default to false, so by default the column is not marked to update nullability and is
	 * not skipped in unique checks.
	 */
	private boolean updateNull;
	private boolean skip;

	/**
	 * This form is meant to be filled in through the setters.
	 */
	public DefaultColumn() {
	}

	/**
	 * Sets only the three naming values; the type, lengths and flags keep their field defaults.
	 */
	public DefaultColumn(String attrCode, String name, String comment) {
		this.attrCode = attrCode;
		this.name = name;
		this.comment = comment;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getAttrCode() {
		return attrCode;
	}

	@Override
	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}

	@Override
	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public int getCharLen() {
		return charLen;
	}

	@Override
	public void setCharLen(int charLen) {
		this.charLen = charLen;
	}

	@Override
	public int getIntLen() {
		return intLen;
	}

	@Override
	public void setIntLen(int intLen) {
		this.intLen = intLen;
	}

	@Override
	public int getDecimalLen() {
		return decimalLen;
	}

	@Override
	public void setDecimalLen(int decimalLen) {
		this.decimalLen = decimalLen;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public String getIsNull() {
		return isNull;
	}

	@Override
	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	@Override
	public String getIsPk() {
		return isPk;
	}

	@Override
	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	@Override
	public String getIsFk() {
		return isFk;
	}

	@Override
	public void setIsFk(String isFk) {
		this.isFk = isFk;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public boolean isUpdateNull() {
		return updateNull;
	}

	@Override
	public void setUpdateNull(boolean updateNull) {
		this.updateNull = updateNull;
	}

	@Override
	public boolean isSkip() {
		return skip;
	}

	@Override
	public void setSkip(boolean skip) {
		this.skip = skip;
	}

}

/*
 * Adapts the unique-value validation to tables whose rows are Maps. A Table supplies the
 * validation's name. A duplicate Map row is reported with a message built from each unique
 * column's comment and the row's value under that column's attrCode. The error wraps the row, so
 * ValidationErrors.filterValidObjects can drop it, and it carries this validation for
 * getValidation. Objects that are not Maps fall back to the inherited behaviour.
 */
package com.lc.ibps.base.framework.validation.map;

import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.validation.ObjectError;

/**
 * Unique columns of one table for Map rows: a row's values are read by attrCode key, and name and
 * fullName are the table name.
 */
public class MapUniquePropertyValidation extends UniquePropertyValidation {

	private Table table;

	public MapUniquePropertyValidation() {
	}

	public MapUniquePropertyValidation(Table table, Column pkProperty, List<Column> uniqueProperties, List<QueryField> filterProperties) {
		// table must not be null, because its name is used as both name and fullName.
		super(pkProperty, table.getName(), table.getName(), uniqueProperties, filterProperties);
		this.table = table;
	}

	/**
	 * Map rows give the same message as entities, e.g. 数据['名称'='abc']已存在！
	 */
	@Override
	public ObjectError createUniquePropertyConcurrentError(Object dataObject, List<Column> uniqueProperties) {
		if (!(dataObject instanceof Map)) {
			return super.createUniquePropertyConcurrentError(dataObject, uniqueProperties);
		}
		// An empty column list is rejected with BaseException before any message is built.
		if (Collections.isEmpty(uniqueProperties)) {
			throw new BaseException("parameter 'uniquePropertyNames' is required");
		}
		Map<?, ?> row = (Map<?, ?>) dataObject;
		List<String> uniqueValueList = new ArrayList<String>();
		for (Column uniqueProperty : uniqueProperties) {
			// Skipped columns and columns with empty values are left out; if none remain, the
			// message reads 数据[]已存在！
			if (uniqueProperty.isSkip()) continue;
			Object value = row.get(uniqueProperty.getAttrCode());
			if (BeanUtils.isEmpty(value)) {
				continue;
			}
			// For example, comment 名称 with value abc and comment 编码 with value x give
			// 数据['名称'='abc','编码'='x']已存在！
			uniqueValueList.add("'" + uniqueProperty.getComment() + "'='" + value.toString() + "'");
		}
		String errorMessage = "数据[" + StringUtil.join(uniqueValueList, ",") + "]已存在！";
		MapUniquePropertyObjectError error = new MapUniquePropertyObjectError(getName(), errorMessage, this);
		error.wrap(dataObject);
		return error;
	}

	/**
	 * This error wraps no row, so it removes nothing in filterValidObjects.
	 */
	public ObjectError createJdbcTemplateNullError() {
		return new MapUniquePropertyObjectError(getName(), "Function 'jdbcTemplate' is null.", this);
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public static class MapUniquePropertyObjectError extends UniquePropertyObjectError {
		private static final long serialVersionUID = 1L;

		private MapUniquePropertyValidation validation;

		public MapUniquePropertyObjectError(String objectName, String errorMessage, MapUniquePropertyValidation validation) {
			super(objectName, errorMessage);
			this.validation = validation;
		}

		@Override
		public MapUniquePropertyValidation getValidation() {
			return validation;
		}
	}
}

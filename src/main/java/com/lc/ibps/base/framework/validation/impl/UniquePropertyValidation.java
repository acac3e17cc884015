/*
 * Holds the settings for a uniqueness check on one entity and builds the Spring ObjectError
 * objects that report when the check fails. The settings are the entity's simple and full names, a
 * primary-key column, the list of columns whose values are checked, and optional query filters.
 * Every constructor that takes arguments ends in one of two main constructors, and both leave the
 * column list non-empty. The error factories return UniquePropertyObjectError, which holds a
 * reference back to this validation. The duplicate-value message is built by reading each column's
 * value from the data object through reflection.
 */
package com.lc.ibps.base.framework.validation.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ReflectUtil;

import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.validation.IValidationObjectError;
import com.lc.ibps.base.framework.validation.Validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.validation.ObjectError;

public class UniquePropertyValidation implements Validation{
	private String name;
	
	private String fullName;
	
	/**
	 * Both main constructors require this to be non-null; only the no-argument constructor leaves
	 * it null.
	 */
	private Column pkProperty; 
	
	/**
	 * A shared static column. It is used when a caller gives no key column, and it also becomes
	 * the only checked column when the given column list is empty.
	 */
	private static Column defaultPkProperty = new DefaultColumn("id", "id_", "主键");

	/**
	 * Never null, because it is initialised here and constructors and setters only append to it.
	 */
	private List<Column> uniqueProperties = new ArrayList<Column>();
	
	/**
	 * Starts as an empty list, but setFilterProperties replaces the reference, so it can become
	 * null.
	 */
	private List<QueryField> filterProperties = new ArrayList<QueryField>();
	
	/*********************************************************以下为静态方法获取实例API*****************************************************/
    public static UniquePropertyValidation createUniquePropertyValidation(Class entity,Column... uniqueProperties){
    	return new UniquePropertyValidation(entity,uniqueProperties);
    }
    /**
     * The list-based factories that take no key column use defaultPkProperty.
     */
    public static UniquePropertyValidation createUniquePropertyValidation(Class entity,List<Column> uniqueProperties,List<QueryField> filterProperties){
    	return new UniquePropertyValidation(defaultPkProperty,entity,uniqueProperties,filterProperties);
    }
    public static UniquePropertyValidation createUniquePropertyValidation(Column pkProperty,Class entity,Column... uniqueProperties){
    	return new UniquePropertyValidation(pkProperty,entity,uniqueProperties);
    }
    public static UniquePropertyValidation createUniquePropertyValidation(Column pkProperty,Class entity,List<Column> uniqueProperties,List<QueryField> filterProperties){
    	return new UniquePropertyValidation(pkProperty,entity,uniqueProperties,filterProperties);
    }
    public static UniquePropertyValidation createUniquePropertyValidation(String name,String fullName,Column... uniqueProperties){
    	return new UniquePropertyValidation(name,fullName,uniqueProperties);
    }
    public static UniquePropertyValidation createUniquePropertyValidation(String name,String fullName,List<Column> uniqueProperties,List<QueryField> filterProperties){
    	return new UniquePropertyValidation(defaultPkProperty,name,fullName,uniqueProperties,filterProperties);
    }
    public static UniquePropertyValidation createUniquePropertyValidation(Column pkProperty,String name,String fullName,Column... uniqueProperties){
    	return new UniquePropertyValidation(pkProperty,name,fullName,uniqueProperties);
    }
    public static UniquePropertyValidation createUniquePropertyValidation(Column pkProperty,String name,String fullName,List<Column> uniqueProperties,List<QueryField> filterProperties){
    	return new UniquePropertyValidation(pkProperty,name,fullName,uniqueProperties,filterProperties);
    }
	/*********************************************************以下为构造方法，统一进行参数赋值*****************************************************/
    public UniquePropertyValidation() {
	}
	/**
	 * The varargs constructors route through Arrays.asList, so calling them with no columns gives
	 * an empty list, which the main constructor then replaces with the default key column.
	 */
	public UniquePropertyValidation(Class entity,Column... uniqueProperties) {
		this(defaultPkProperty,entity,uniqueProperties);
	}
	public UniquePropertyValidation(Class entity,List<Column> uniqueProperties) {
		// Passing null filters is allowed because the main constructor only copies filters when
		// they are non-empty.
		this(defaultPkProperty,entity,uniqueProperties,null);
	}
	public UniquePropertyValidation(Column pkProperty,Class entity,Column... uniqueProperties) {
		this(pkProperty,entity, Arrays.asList(uniqueProperties) ,null);
	}
	public UniquePropertyValidation(Column pkProperty,Class entity,List<Column> uniqueProperties,List<QueryField> filterProperties) {
		Assert.notNull(pkProperty, "parameter 'pkProperty' is required");
		Assert.notNull(entity, "parameter 'entity' is required");
		// For an entity class com.x.User, name becomes "User" and fullName becomes "com.x.User".
		setName(entity.getSimpleName());
		setFullName(entity.getName());
		setPkProperty(pkProperty);
		// The fallback column is defaultPkProperty, not the pkProperty passed in, so a custom key
		// column does not become the checked column.
		if(BeanUtils.isEmpty(uniqueProperties)){
			addUniqueProperty(defaultPkProperty);
		} else{
			// The list is copied with addAll, which keeps duplicates, unlike addUniqueProperty.
			this.uniqueProperties.addAll(uniqueProperties);
		}
		if(BeanUtils.isNotEmpty(filterProperties)){
			this.filterProperties.addAll(filterProperties);
		}
	}
	public UniquePropertyValidation(String name,String fullName,Column... uniqueProperties) {
		this(defaultPkProperty,name,fullName,uniqueProperties);
	}
	public UniquePropertyValidation(Column pkProperty,String name,String fullName,Column... uniqueProperties) {
		this(pkProperty,name,fullName,Arrays.asList(uniqueProperties),null);
	}
	public UniquePropertyValidation(Column pkProperty,String name,String fullName,List<Column> uniqueProperties,List<QueryField> filterProperties) {
		Assert.notNull(pkProperty, "parameter 'pkProperty' is required");
		// hasText rejects null, empty and whitespace-only names, so an entity name must have
		// visible text.
		Assert.hasText(name, "parameter 'name' is required");
		Assert.hasText(fullName, "parameter 'fullName' is required");
		setName(name);
		setFullName(fullName);
		setPkProperty(pkProperty);
		if(BeanUtils.isEmpty(uniqueProperties)){
			addUniqueProperty(defaultPkProperty);
		} else{
			this.uniqueProperties.addAll(uniqueProperties);
		}
		if(BeanUtils.isNotEmpty(filterProperties)){
			this.filterProperties.addAll(filterProperties);
		}
	}
	/**
	 * Builds the "already exists" error from the given columns, not the configured ones, so
	 * callers can report a subset. Example: columns with comments "编码" and "名称", where the object
	 * holds "A1" and an empty name, give 数据['编码'='A1']已存在！.
	 */
	public ObjectError createUniquePropertyConcurrentError(Object dataObject, List<Column> uniqueProperties) {
		Assert.notNull(dataObject, "parameter 'dataObject' is required");
		if(Collections.isEmpty(uniqueProperties)){
			// The message names 'uniquePropertyNames', but the check is on the uniqueProperties
			// list.
			throw new BaseException("parameter 'uniquePropertyNames' is required");
		}
		List<String> uniqueValueList = new ArrayList<String>();
		for(Column uniqueProperty : uniqueProperties){
			// Columns marked skip, and columns whose value is empty, are left out of the message.
			// If every column is left out, the message is 数据[]已存在！.
			if(uniqueProperty.isSkip()) continue;
			// getAttrCode is used as a Java field name and the field is read directly through
			// Hutool reflection, not through a getter.
			Object value = ReflectUtil.getFieldValue(dataObject, uniqueProperty.getAttrCode());
			if(BeanUtils.isEmpty(value)){
				continue;
			}
			StringBuilder msg = new StringBuilder("'");
			msg.append(uniqueProperty.getComment()).append("'='").append(value.toString()).append("'");
			uniqueValueList.add(msg.toString());
		}
		String errorMessage = "数据[" + StringUtil.join(uniqueValueList, ",") + "]已存在！";
		// The error's object name is the entity's simple name, not its full name.
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(getName(), errorMessage);
		// The outer class can assign this private field because UniquePropertyObjectError is
		// nested inside it.
		uniquePropertyObjectError.validation = this;
		uniquePropertyObjectError.wrap(dataObject);// ValidationErrors.filterValidObjects finds the object by it
		return uniquePropertyObjectError;
	}
	public ObjectError createUniquePropertyMultipleError(Object dataObject) {
		// Uses the configured column list, so the message covers every configured column that is
		// not skipped.
		return createUniquePropertyConcurrentError(dataObject, uniqueProperties);
	}
	public ObjectError createUniquePropertyExistError(Object dataObject, List<Column> uniqueProperties) {
		// Same message as the concurrent error; only the column list given by the caller differs.
		return createUniquePropertyConcurrentError(dataObject, uniqueProperties);
	}
	/**
	 * The configuration-missing errors below wrap no data object and carry fixed English messages.
	 */
	public ObjectError createRepositoryNullError() {
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(getName(), "Function 'repository' is null.");
		uniquePropertyObjectError.validation = this;
		return uniquePropertyObjectError;
	}
	public ObjectError createFromDBExecutionNullError() {
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(getName(), "Function 'FromDBExecution' is null.");
		uniquePropertyObjectError.validation = this;
		return uniquePropertyObjectError;
	}
	public ObjectError createExistInDBExecutionForInsertNullError() {
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(getName(), "Function 'ExistInDBExecutionForInsert' is null.");
		uniquePropertyObjectError.validation = this;
		return uniquePropertyObjectError;
	}
	public ObjectError createExistInDBExecutionForUpdateNullError() {
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(getName(), "Function 'ExistInDBExecutionForUpdate' is null.");
		uniquePropertyObjectError.validation = this;
		return uniquePropertyObjectError;
	}
	public List<QueryField> getFilterProperties() {
		return filterProperties;
	}
	/**
	 * Replaces the list reference outright, unlike setUniqueProperties, which appends.
	 */
	public void setFilterProperties(List<QueryField> filterProperties) {
		this.filterProperties = filterProperties;
	}
	public List<Column> getUniqueProperties() {
		return uniqueProperties;
	}
	public void setUniqueProperties(List<Column> uniqueProperties) {
		// 追加到已有的唯一属性列表
		if(CollectionUtil.isNotEmpty(uniqueProperties)){
			this.uniqueProperties.addAll(uniqueProperties);
		}
	}
	public void addUniqueProperty(Column uniqueProperty) {
		if(BeanUtils.isNotEmpty(uniqueProperty)){
			// Removing first and then adding moves an equal column to the end of the list, so it
			// stays there only once. Which columns count as equal depends on Column.equals.
			uniqueProperties.remove(uniqueProperty);
			uniqueProperties.add(uniqueProperty);
		}
	}
	/********************************************内部类**************************************************/
	public static class UniquePropertyObjectError extends ObjectError implements IValidationObjectError<UniquePropertyValidation>{
		private static final long serialVersionUID = 4423255856494644964L;

		/**
		 * Set only by the outer factory methods; it stays null for instances built directly
		 * through the public constructor.
		 */
		private UniquePropertyValidation validation;
		
		public UniquePropertyObjectError(String objectName, String errorMessage) {
			super(objectName, errorMessage);
		}
		@Override
		public UniquePropertyValidation getValidation() {
			return validation;
		}
	}
	/*********************************************************以下为get/set方法*****************************************************/
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Column getPkProperty() {
		return pkProperty;
	}
	public void setPkProperty(Column pkProperty) {
		this.pkProperty = pkProperty;
	}
}

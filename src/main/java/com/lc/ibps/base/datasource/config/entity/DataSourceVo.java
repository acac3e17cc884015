/*
 * Holder for one data source definition, filled by DataSourceXmlUtil and read by
 * DefaultDataSourceDefService to build the DataSource.
 */
package com.lc.ibps.base.datasource.config.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据源定义
 */
public class DataSourceVo {
	private String alias;
	private String dbType;
	private String driverClass;
	private String driverUrl;
	private String userName;
	private String password;
	/**
	 * Exposed through getIsDefault and setIsDefault, so the bean property is named isDefault.
	 */
	private boolean isDefault;
	/** 其余设置，如 validationQuery */
	private Map<String, Object> variables = new HashMap<>();

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getDriverUrl() {
		return driverUrl;
	}

	public void setDriverUrl(String driverUrl) {
		this.driverUrl = driverUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Returns the live map, not a copy; DataSourceXmlUtil adds variables through it.
	 */
	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		// Null becomes a fresh empty map, keeping getVariables non-null for callers that read it
		// without checking.
		this.variables = variables == null ? new HashMap<>() : variables;
	}
}

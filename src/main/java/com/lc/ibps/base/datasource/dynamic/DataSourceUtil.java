/*
 * Keeps registered sources in a static map for the life of the JVM. The default alias is answered
 * through AppUtil, so it needs the Spring context to be set.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.exception.DataSourceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * 按别名取数据源：空别名或 "dataSource" 为应用的数据源，其余为登记过的数据源
 */
public class DataSourceUtil {
	public static final String DEFAULT_DATASOURCE = "dataSource";

	/**
	 * Concurrent adds and lookups are allowed, re-adding an alias replaces the old source, and a
	 * null alias or source throws NullPointerException.
	 */
	private static final Map<String, DataSource> DATA_SOURCES = new ConcurrentHashMap<>();

	public static void addDataSource(String alias, DataSource dataSource) {
		DATA_SOURCES.put(alias, dataSource);
	}

	public static DataSource getDataSourceByAlias(String alias) {
		// This check runs first, so a source registered under "dataSource" is never returned.
		if (StringUtil.isBlank(alias) || DEFAULT_DATASOURCE.equals(alias)) {
			return AppUtil.getBean(DataSource.class);
		}
		DataSource dataSource = DATA_SOURCES.get(alias);
		if (dataSource == null) {
			// An unknown alias is an error, not a fallback to the default source.
			throw new DataSourceException("数据源不存在：" + alias);
		}
		return dataSource;
	}
}

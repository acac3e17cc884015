/*
 * Reports the database type, either from configuration or for a given DataSource, and the schema
 * behind an alias. getDbTypeByDataSource opens one connection to read the product name, maps it
 * through toDbType, and caches the answer. The cache is a synchronized WeakHashMap, so entries for
 * DataSources no longer referenced can drop out. getDBSchemaByAlias opens a new connection on
 * every call.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.exception.DataSourceException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.sql.DataSource;

/**
 * 数据库类型与 schema 工具
 */
public class DbUtil {
	/** 每个数据源的类型只查一次 */
	private static final Map<DataSource, String> DB_TYPES = Collections.synchronizedMap(new WeakHashMap<>());

	public static String getCurDBtype() {
		// Read from the environment, so before AppUtil has the context, or when db.dbType is
		// unset, this gives "mysql".
		return AppUtil.getProperty("db.dbType", "mysql");
	}

	/**
	 * 由连接的产品名得到 DatabaseFactory 使用的类型：mysql、postgres、oracle、h2、mssql、db2、dm、kingbase
	 */
	public static String getDbTypeByDataSource(DataSource dataSource) throws SQLException {
		// Check-then-put is not atomic: two threads may both open a connection for a new
		// DataSource, and the later put stores its result again.
		String dbType = DB_TYPES.get(dataSource);
		if (dbType != null) {
			return dbType;
		}
		String productName;
		try (Connection connection = dataSource.getConnection()) {
			productName = connection.getMetaData().getDatabaseProductName();
		}
		dbType = toDbType(productName);
		// Cached only after toDbType succeeds; an unsupported product throws first, so every such
		// call opens a new connection.
		DB_TYPES.put(dataSource, dbType);
		return dbType;
	}

	private static String toDbType(String productName) throws SQLException {
		// A null product name becomes "" and matches nothing, ending in the SQLException.
		String name = productName == null ? "" : productName.toLowerCase();
		if (name.contains("mysql") || name.contains("mariadb")) {
			return "mysql";
		}
		// Checked before postgresql, so a name containing both words maps to kingbase.
		if (name.contains("kingbase")) {
			return "kingbase";
		}
		if (name.contains("postgresql")) {
			return "postgres";
		}
		if (name.contains("oracle")) {
			return "oracle";
		}
		// Exact match, unlike the contains tests: "H2" lowercases to "h2" and matches.
		if (name.equals("h2")) {
			return "h2";
		}
		// "Microsoft SQL Server" lowercases to contain "sql server" and maps to mssql.
		if (name.contains("sql server")) {
			return "mssql";
		}
		if (name.startsWith("db2")) {
			return "db2";
		}
		// Prefix test, reached only when every earlier test has failed.
		if (name.startsWith("dm")) {
			return "dm";
		}
		throw new SQLException("Unsupported database: " + productName);
	}

	/**
	 * 别名对应数据源所用的 schema，取不到时用 catalog
	 */
	public static String getDBSchemaByAlias(String alias) {
		DataSource dataSource = DataSourceUtil.getDataSourceByAlias(alias);
		try (Connection connection = dataSource.getConnection()) {
			String schema = connection.getSchema();
			// When the driver reports no schema, the catalog is returned instead; both may be
			// null.
			return schema != null ? schema : connection.getCatalog();
		} catch (SQLException e) {
			// Errors from connecting or reading metadata are wrapped with the alias; an unknown
			// alias has already failed inside getDataSourceByAlias.
			throw new DataSourceException("无法获取数据源的schema：" + alias, e);
		}
	}
}

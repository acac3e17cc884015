/*
 * Builds classpath directory paths for start-up SQL scripts per database type and picks a
 * validation query by type.
 */
package com.lc.ibps.base.datasource.constants;

/**
 * 数据库常量：启动脚本的类路径目录与校验语句。
 * <pre>
 * sql/auto/{dbType}/ddl      首次建库的表结构脚本
 * sql/auto/{dbType}/dml      首次建库的初始数据脚本
 * sql/upgrade/{dbType}/ddl   升级的表结构脚本
 * sql/upgrade/{dbType}/dml   升级的数据脚本
 * </pre>
 */
public class DbConstant {

	public static String getDirAutoDDLSQL(String dbType) {
		// Example: getDirAutoDDLSQL("mysql") gives "sql/auto/mysql/ddl"; dbType is inserted
		// unchanged, so its case must match the directory name.
		return "sql/auto/" + dbType + "/ddl";
	}

	public static String getDirAutoDMLSQL(String dbType) {
		return "sql/auto/" + dbType + "/dml";
	}

	public static String getDirAutoUpgradeDDLSQL(String dbType) {
		return "sql/upgrade/" + dbType + "/ddl";
	}

	public static String getDirAutoUpgradeDMLSQL(String dbType) {
		return "sql/upgrade/" + dbType + "/dml";
	}

	/**
	 * 数据库需要自己的校验语句时返回它，否则返回给定的语句
	 */
	public static String getValidationQuerySQL(String dbType, String query) {
		// Any other type, null included, returns query unchanged: ("mysql", "SELECT 1") gives
		// "SELECT 1", while ("oracle", "SELECT 1") gives "select 1 from dual".
		if ("oracle".equals(dbType) || "dm".equals(dbType) || "kingbase".equals(dbType)) {
			return "select 1 from dual";
		}
		if ("db2".equals(dbType)) {
			return "select 1 from sysibm.sysdummy1";
		}
		return query;
	}
}

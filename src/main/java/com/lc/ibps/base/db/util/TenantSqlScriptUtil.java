package com.lc.ibps.base.db.util;

import com.lc.ibps.base.core.util.string.StringUtil;

public class TenantSqlScriptUtil {

	
	/**
	 * format sql for DML，更新、插入、修改、选中等操作的SQL
	 * 
	 * @param beforeSql
	 * @param schemaName
	 * @return
	 */
	public static String formatSchemaForDML(String beforeSql, String schemaName) {
		// A blank schema returns the SQL unchanged.
		if (StringUtil.isBlank(schemaName)) {
			return beforeSql;
		}

		String afterReplaceText = "%s " + schemaName + ".$1";
		// The group takes exactly one character of any kind after the keyword and its whitespace
		// and puts it back after the schema; the keyword comes out uppercase, e.g. "from t_user"
		// becomes "FROM s.t_user". A FROM inside EXTRACT/TRIM/SUBSTRING/OVERLAY( or ending a longer
		// word, and an UPDATE after FOR or KEY (FOR UPDATE, ON DUPLICATE KEY UPDATE), are left as they are.
		String afterSql = beforeSql.replaceAll("(?i)(?<!\\b(?:EXTRACT|TRIM|SUBSTRING|OVERLAY)\\s{0,9}\\([^()]{0,99})\\bFROM\\s+([\\w|\\W])", String.format(afterReplaceText, "FROM"));

		afterSql = afterSql.replaceAll("(?i)INSERT\\s+INTO\\s+([\\w|\\W])", String.format(afterReplaceText, "INSERT INTO"));

		afterSql = afterSql.replaceAll("(?i)(?<!\\b(?:FOR|KEY)\\s{1,99})\\bUPDATE\\s+([\\w|\\W])", String.format(afterReplaceText, "UPDATE"));

		afterSql = afterSql.replaceAll("(?i)INNER\\s+JOIN\\s+([\\w|\\W])", String.format(afterReplaceText, "INNER JOIN"));
		afterSql = afterSql.replaceAll("(?i)LEFT\\s+JOIN\\s+([\\w|\\W])", String.format(afterReplaceText, "LEFT JOIN"));
		afterSql = afterSql.replaceAll("(?i)RIGHT\\s+JOIN\\s+([\\w|\\W])", String.format(afterReplaceText, "RIGHT JOIN"));
		afterSql = afterSql.replaceAll("(?i)FULL\\s+OUTER\\s+JOIN\\s+([\\w|\\W])", String.format(afterReplaceText, "FULL OUTER JOIN"));
		
		//去掉括号前误加的schemaName前缀
		String fucRegex = String.format("%s.\\(", schemaName);
		// Must run after all the keyword passes: a subquery such as "FROM (select" becomes "FROM
		// s.(select" above and is turned back into "FROM (select" here. The schema name is used in
		// the pattern as it stands.
		afterSql = afterSql.replaceAll(fucRegex, "(");
		
		return afterSql;

	}
	
	
	/**
	 * formate sql for DDl, 表、视图等对象的创建、修改、删除的SQL
	 * @param beforeSql
	 * @param schemaName
	 * @return
	 */
	public static String formatSchemaForDDL(String beforeSql, String schemaName) {
		if (StringUtil.isBlank(schemaName)) {
			return beforeSql;
		}
		
		final String afterReplaceText = "%s " + schemaName + ".$1";
		final String replaceIndexFormatText = "CREATE %sINDEX $1 ON %s.$2";
		//1.替换占位符{{schemaName}}，之后已带schema前缀的名称不再加前缀
		//2. DQL 语句调整
		String afterSql = beforeSql.replaceAll("\\{\\{schemaName\\}\\}",schemaName);
		afterSql = afterSql.replaceAll("(?i)(?<!\\b(?:EXTRACT|TRIM|SUBSTRING|OVERLAY)\\s{0,9}\\([^()]{0,99})\\bFROM\\s++(?!\\w+\\.)([\\w|\\W])", String.format(afterReplaceText , "FROM"));
		afterSql = afterSql.replaceAll("(?i)INSERT\\s+INTO\\s++(?!\\w+\\.)([\\w|\\W])", String.format(afterReplaceText , "INSERT INTO"));
		
		//3. DDL语句处理
		//3.1 对表操作的调整，schema前缀加在 IF [NOT] EXISTS 之后
		afterSql = afterSql.replaceAll("(?i)CREATE\\s+TABLE\\s++(IF\\s+NOT\\s+EXISTS\\s+)?+(?!\\w+\\.)([\\w|\\W])", "CREATE TABLE $1" + schemaName + ".$2");
		afterSql = afterSql.replaceAll("(?i)ALTER\\s+TABLE\\s++(IF\\s+EXISTS\\s+)?+(?!\\w+\\.)([\\w|\\W])", "ALTER TABLE $1" + schemaName + ".$2");
		afterSql = afterSql.replaceAll("(?i)DROP\\s+TABLE\\s++(IF\\s+EXISTS\\s+)?+(?!\\w+\\.)([\\w|\\W])", "DROP TABLE $1" + schemaName + ".$2");
		//3.2 create index
		//3.2.1 非唯一索引
		afterSql = afterSql.replaceAll("(?i)CREATE\\s+INDEX\\s(.+)\\s+on\\s++(?!\\w+\\.)([\\w|\\W])", String.format(replaceIndexFormatText , "", schemaName));
		//3.2.2 唯一索引
		afterSql = afterSql.replaceAll("(?i)CREATE\\s+UNIQUE\\s+INDEX\\s(.+)\\s+on\\s++(?!\\w+\\.)([\\w|\\W])", String.format(replaceIndexFormatText , "UNIQUE ", schemaName));
		
		
		
		return afterSql;

	}
}

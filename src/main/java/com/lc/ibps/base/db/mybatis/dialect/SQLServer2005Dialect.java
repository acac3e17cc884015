/*
 * Pages a query for SQL Server by numbering rows with ROW_NUMBER() in a derived table and keeping
 * a BETWEEN range of row numbers. Unlike the other dialects it writes offset and limit as literal
 * numbers. Keyword case is normalized first, subqueries that combine distinct and order by get top
 * 100 percent, and the outermost ORDER BY becomes the numbering order. Queries starting with
 * select distinct are wrapped a second time so numbering runs over already-distinct rows.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;

import java.util.HashMap;
import java.util.Map;

public class SQLServer2005Dialect extends Dialect {

	@Override
	public boolean supportsLimit() {
		return true;
	}

	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	@Override
	public String getLimitString(String querySqlString, int offset, String offsetPlaceholder, int limit,
			String limitPlaceholder) {

		// The row range is written from the numeric offset and limit as literal numbers; the
		// placeholder arguments play no part.
		return transferSql(querySqlString, offset, limit);
	}


	protected String transferSql(String querySqlString, int offset, int limit) {

		StringBuffer result = new StringBuffer();
		StringBuffer pagingBuilder = new StringBuffer();

		// Later checks compare against lowercase literals such as "select distinct" and "order
		// by", so those keywords must be lowercase first.
		querySqlString = keywordsToLowerCase(querySqlString);
		String distinctStr = "";

		String pageSqlStart = "";
		String pageSqlEnd = "";

		// 处理主SQL
		Map<String,String> allMap = StringFormater.transferKeyAndToReplace(querySqlString,"\\{\\{(pageSqlStart)\\}\\}");
		// Both markers are simply erased: the paging wrapper always surrounds the whole query
		// rather than sitting at a marker.
		if(BeanUtils.isNotEmpty(allMap)){
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.put("pageSqlStart", pageSqlStart);
			valueMap.put("pageSqlEnd", pageSqlEnd);
			querySqlString = StringFormater.replaceByMap(querySqlString, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
			querySqlString = StringFormater.replaceByMap(querySqlString, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");
		}
		// Taken once the markers are gone, so {{pageSqlEnd}} never ends up in the ordering.
		String orderby = getOrderByPart(querySqlString);
		querySqlString = insertInternalTop(querySqlString);

		querySqlString = querySqlString.trim();
		String sqlPartString = querySqlString;
		// The leading keyword is stripped so the select list can follow the ROW_NUMBER column: 6
		// is the length of "select", 15 of "select distinct"; DISTINCT is re-added in front of
		// TOP.
		if (querySqlString.startsWith("select")) {// 处理内部的select distinct
			int index = 6;
			if (querySqlString.startsWith("select distinct")) {
				distinctStr = "DISTINCT ";
				index = 15;
			}
			sqlPartString = sqlPartString.substring(index);
		}

		String betweenStart = "SELECT * FROM ( ";
		String select = "SELECT ";
		// TOP 100 PERCENT lets the derived table keep an ORDER BY, which SQL Server otherwise
		// rejects inside a derived table.
		String top = "TOP 100 PERCENT ";
		String rowNumber = "ROW_NUMBER() OVER (";
		String as = "";
		String ttt="";

		// Row numbers start at 1, so offset 20, limit 10 keeps BETWEEN 21 AND 30.
		StringBuffer betweenEnd = new StringBuffer();
		betweenEnd.append(" ) query WHERE query.__row_number__ BETWEEN ").append(offset + 1).append(" AND ")
				.append(offset + limit).append(" ORDER BY query.__row_number__");

		if (querySqlString.startsWith("select distinct")) {
			// sqlserver中如果有distinct的话，那么order by关键字需要对应的column
			int orderby2idx = sqlPartString.toLowerCase().indexOf("order by");
			// The distinct query is cut before its order by and becomes the derived table ttt; the
			// row number is then computed over ttt, ordered by the alias-free columns.
			if (orderby2idx != -1) {
				sqlPartString = "SELECT DISTINCT " + sqlPartString.substring(0, orderby2idx);
				String tmp = "";
				orderby = orderby.toLowerCase();
				// Drops "order by" (8 chars) and keeps, of each comma-separated item, the text after
				// its last dot, e.g. order by t.name, a becomes ORDER BY name,a, resolvable against ttt.
				String[] tmps = orderby.substring(8).split(",");
				for (int ix = 0; ix < tmps.length; ix++) {
					tmp += tmps[ix].substring(tmps[ix].lastIndexOf('.') + 1).trim() + ",";
				}
				orderby = tmp.length() > 0 ? "ORDER BY " + tmp.substring(0, tmp.length() - 1) : "";

			} else {
				sqlPartString = "SELECT DISTINCT " + sqlPartString;
			}
			pagingBuilder.append(sqlPartString);
			// ROW_NUMBER() OVER requires an ORDER BY, so a query without one is numbered by
			// CURRENT_TIMESTAMP, which is the same for every row and fixes no order.
			if (StringUtil.isBlank(orderby)) {
				orderby = "ORDER BY CURRENT_TIMESTAMP";
			}
			as = ") as __row_number__, ttt.*, CURRENT_TIMESTAMP curTime from (";
			ttt = ") ttt " + orderby + " ";
		} else {
			// Without distinct the rest of the select list follows the row number column directly:
			// select a, b from t order by a becomes SELECT TOP 100 PERCENT ROW_NUMBER() OVER
			// (order by a) as __row_number__,  a, b from t order by a inside the wrapper.
			pagingBuilder.append(sqlPartString);
			if (StringUtil.isBlank(orderby)) {
				orderby = "ORDER BY CURRENT_TIMESTAMP";
			}
			as = ") as __row_number__, ";
		}

		result.append(betweenStart).append(select).append(distinctStr).append(top).append(rowNumber).append(orderby)
				.append(as).append(pagingBuilder).append(ttt).append(betweenEnd);
		return result.toString();
	}

	/**
	 * Returns the text from the first "order by" after the last closing parenthesis, so orderings
	 * inside subqueries are skipped: for select * from (select a from t order by a) x order by b
	 * it returns order by b. Empty when there is none.
	 */
	private String getOrderByPart(String sql) {
		int lastSybalIdx = sql.lastIndexOf(")");
		if (lastSybalIdx < 0)
			lastSybalIdx = 0;
		int orderByIndex = sql.indexOf("order by", lastSybalIdx);
		if (orderByIndex != -1) {
			return sql.substring(orderByIndex);
		}
		return "";
	}



	/**
	 * Finds each parenthesised subquery that has distinct and later order by and rewrites its
	 * select as select top 100 percent, keeping distinct before top: (select distinct a from t
	 * order by a) becomes (select distinct top 100 percent a from t order by a). Relies on select
	 * being lowercase already.
	 */
	private static String insertInternalTop(String sql) {
		Map<String,String> map = StringFormater.transferKeyAndToReplace(sql,"\\(\\s*select(.*?)((?i)distinct(?-i))+(.*?)order(.*?)by(.*?)\\)");
		for (String subsql0: map.values()) {
			// The match begins "(", maybe spaces, then "select ": 1 char drops the parenthesis,
			// and 7 drop "select " once the spaces are trimmed. distinct stays in front of top.
			String subsql = subsql0.substring(1);
			StringBuilder builderSql = new StringBuilder("select top 100 percent ");
			builderSql.append(subsql.trim().substring(7));
			sql=sql.replace(subsql,builderSql.toString().replace("top 100 percent distinct ", "distinct top 100 percent "));
		}

		return sql;
	}


	/**
	 * Normalizes the SQL as transferSql does and returns it without the outermost ORDER BY,
	 * located by the same rule as getOrderByPart; SQL without one comes back normalized but
	 * otherwise whole.
	 */
	public static String delOrderByPart(String sql) {
		sql =  keywordsToLowerCase(sql);
		sql = insertInternalTop(sql);
		int lastSybalIdx = sql.lastIndexOf(")");
		if (lastSybalIdx < 0)
			lastSybalIdx = 0;
		int orderByIndex = sql.indexOf("order by", lastSybalIdx);
		if (orderByIndex != -1) {
			return sql.substring(0, orderByIndex);
		}
		return sql;
	}




	/**
	 * Lowercases each case-insensitive match of select, distinct and order ... by, leaving the
	 * rest of the SQL as written.
	 */
	private static String keywordsToLowerCase(String sql){
		String selectReg = "((?i)select(?-i))+";
		sql = keywordsToLowerCase(sql,selectReg);

		String distinctReg = "((?i)distinct(?-i))+";
		sql = keywordsToLowerCase(sql,distinctReg);


		String orderReg="((?i)order(.*?)by(?-i))+";
		sql = keywordsToLowerCase(sql,orderReg);
		return sql;
	}


	/**
	 * Each match's value is lowercased in the map, then replaceByMap writes those values back over
	 * the matches of the same pattern.
	 */
	private static String keywordsToLowerCase(String sql,String reg) {
		Map<String, String> matchMap = StringFormater.transferKeyAndToReplace(sql, reg);
		for (Map.Entry<String, String> entry : matchMap.entrySet()) {
			matchMap.put(entry.getKey(), entry.getValue().toLowerCase());
		}

		return StringFormater.replaceByMap(sql, matchMap, reg);

	}

}

/*
 * Wraps a query for DB2 paging, either around the whole SQL or at marker positions inside it.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.db.mybatis.Dialect;

import java.util.HashMap;
import java.util.Map;

/**
 * DB2 paging: without an offset " fetch first n rows only"; with one, a row_number() over()
 * wrapper keeping rows (offset, offset+limit].
 */
public class DB2Dialect extends Dialect {

	@Override
	public boolean supportsLimit() {
		return true;
	}

	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	@Override
	public String getLimitString(String sql, int offset, String offsetPlaceholder, int limit, String limitPlaceholder) {
		String pageSqlStart = "";
		String pageSqlEnd = "";
		// Offset 40, limit 20: rownum_ > 40 and rownum_ <= 40+20 keep rows 41 to 60. Offset 0
		// needs only the fetch clause, so the prefix stays empty.
		if (offset > 0) {
			pageSqlStart = "select * from ( select row_.*, row_number() over() rownum_ from ( ";
			pageSqlEnd = " ) row_ ) temp_ where rownum_ > " + offsetPlaceholder + " and rownum_ <= " + offsetPlaceholder + "+" + limitPlaceholder + " order by rownum_";
		} else {
			pageSqlEnd = " fetch first " + limitPlaceholder + " rows only";
		}

		// 处理主SQL：有 {{pageSqlEnd}} 标记时分页部分写在标记处
		Map<String,String> allMap = StringFormater.transferKeyAndToReplace(sql,"\\{\\{(pageSqlEnd)\\}\\}");
		// Only the end marker decides whether marker replacement is used; without it the SQL is
		// wrapped whole.
		if(BeanUtils.isNotEmpty(allMap)){
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.put("pageSqlStart", pageSqlStart);
			valueMap.put("pageSqlEnd", pageSqlEnd);
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");
			return sql;
		}

		// Without markers the prefix goes before the whole query and the suffix after it.
		return pageSqlStart + sql + pageSqlEnd;
	}

}

/*
 * Pages a query with LIMIT and, for a positive offset, OFFSET, using the placeholder strings. The
 * clause is appended, or put at a {{pageSqlEnd}} marker when the SQL has one, with
 * {{pageSqlStart}} blanked since nothing goes before the query.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.db.mybatis.Dialect;

import java.util.HashMap;
import java.util.Map;

public class PostgreSQLDialect extends Dialect {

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
		// Offset 0 gives " limit L"; offset 20 gives " limit L offset O", L and O being the
		// placeholders.
		String pageSqlEnd = offset > 0 ? " limit " + limitPlaceholder + " offset " + offsetPlaceholder : " limit " + limitPlaceholder;

		// 处理主SQL
		Map<String,String> allMap = StringFormater.transferKeyAndToReplace(sql,"\\{\\{(pageSqlEnd)\\}\\}");
		if(BeanUtils.isNotEmpty(allMap)){
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.put("pageSqlStart", pageSqlStart);
			valueMap.put("pageSqlEnd", pageSqlEnd);
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");
			return sql;
		}

		return sql + pageSqlEnd;
	}

}

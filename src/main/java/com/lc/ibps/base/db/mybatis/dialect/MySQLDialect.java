/*
 * Pages a query with a MySQL LIMIT clause, either appended to the SQL or placed where the SQL puts
 * a {{pageSqlEnd}} marker. Both support flags return true, and the clause is built from the
 * placeholder strings, not from the numeric offset and limit.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.db.mybatis.Dialect;

import java.util.HashMap;
import java.util.Map;

public class MySQLDialect extends Dialect {


	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	@Override
	public boolean supportsLimit() {
		return true;
	}

	@Override
	public String getLimitString(String sql, int offset, String offsetPlaceholder, int limit, String limitPlaceholder) {
		String pageSql = "";

		// A zero offset drops the offset part: offset 0 gives " limit L", offset 20 gives " limit
		// O,L", O and L being the placeholder strings.
		if (offset > 0) {
			pageSql = " limit " + offsetPlaceholder + "," + limitPlaceholder;
		} else {
			pageSql = " limit " + limitPlaceholder;
		}

		// 处理主SQL
		Map<String,String> allMap = StringFormater.transferKeyAndToReplace(sql,"\\{\\{(pageSqlEnd)\\}\\}");
		// A non-empty result means the SQL carries its own {{pageSqlEnd}} marker; then
		// {{pageSqlStart}} is blanked and the clause goes at the marker instead of the end.
		if(BeanUtils.isNotEmpty(allMap)){
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.put("pageSqlStart", "");
			valueMap.put("pageSqlEnd", pageSql);
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");
			return sql;
		}

		return sql + pageSql;
	}

}

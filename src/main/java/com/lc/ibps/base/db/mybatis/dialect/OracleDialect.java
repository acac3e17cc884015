/*
 * Pages a query for Oracle by wrapping it in rownum subselects whose bounds are the placeholder
 * strings rather than the numeric arguments. A trailing for update is lifted off first and put
 * back after the outermost query. If the SQL holds a {{pageSqlEnd}} marker, the wrapper's opening
 * and closing text replace {{pageSqlStart}} and {{pageSqlEnd}} in place; otherwise they surround
 * the whole SQL.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.db.mybatis.Dialect;

import java.util.HashMap;
import java.util.Map;

public class OracleDialect extends Dialect {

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

		sql = sql.trim();
		boolean isForUpdate = false;
		// 11 is the length of " for update"; the trim above keeps trailing spaces from hiding it.
		if (sql.toLowerCase().endsWith(" for update")) {
			sql = sql.substring(0, sql.length() - 11);
			isForUpdate = true;
		}
		String pageSqlStart = "";
		String pageSqlEnd = "";

		// With an offset the inner rownum is kept as rownum_ so the outer filter can cut both
		// ends: offset O, limit L keeps rownum_ > O and rownum_ <= O+L, written as text from the
		// placeholders. Without one, a single rownum <= L suffices.
		if (offset > 0) {
			pageSqlStart = "select * from ( select row_.*, rownum rownum_ from ( ";
		} else
			pageSqlStart = "select * from ( ";
		if (offset > 0) {
			String endString = offsetPlaceholder + "+" + limitPlaceholder;
			pageSqlEnd = " ) row_ ) where rownum_ <= " + endString + " and rownum_ > " + offsetPlaceholder;
		} else
			pageSqlEnd = " ) where rownum <= " + limitPlaceholder;

		// 处理主SQL
		Map<String,String> allMap = StringFormater.transferKeyAndToReplace(sql,"\\{\\{(pageSqlEnd)\\}\\}");
		if(BeanUtils.isNotEmpty(allMap)){
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.put("pageSqlStart", pageSqlStart);
			valueMap.put("pageSqlEnd", pageSqlEnd);
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");

			if(isForUpdate)
				sql +=  " for update";
			return sql;
		}

		StringBuffer pagingSelect = new StringBuffer(sql.length() + 100);
		pagingSelect.append(pageSqlStart);
		pagingSelect.append(sql);
		pagingSelect.append(pageSqlEnd);

		if (isForUpdate) {
			pagingSelect.append(" for update");
		}

		return pagingSelect.toString();
	}

}

/*
 * Limits a query on SQL Server by inserting a literal top N right after its first select, or after
 * select distinct when that phrase comes first. Offsets are not supported: supportsLimitOffset
 * returns false and a positive offset throws. SQL carrying a {{pageSqlStart}} marker before a
 * select gets top N there, and both markers are then erased.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.db.mybatis.Dialect;

import java.util.HashMap;
import java.util.Map;

public class SQLServerDialect extends Dialect {

	@Override
	public boolean supportsLimitOffset() {
		return false;
	}

	@Override
	public boolean supportsLimit() {
		return true;
	}

	/**
	 * Returns the index just past the first select, or past select distinct when that phrase
	 * starts at the same place: 15 for select distinct a from t, 6 for select a from t.
	 */
	static int getAfterSelectInsertPoint(String sql) {
		// 位置按未裁剪的sql计算，与插入点所用的字符串一致
		int selectIndex = sql.toLowerCase().indexOf("select");
		int selectDistinctIndex = sql.toLowerCase().indexOf("select distinct");
		return selectIndex + (selectDistinctIndex == selectIndex ? 15 : 6);
	}

	@Override
	public String getLimitString(String sql, int offset, int limit) {
		return getLimitString(sql, offset, null, limit, null);
	}

	@Override
	public String getLimitString(String sql, int offset, String offsetPlaceholder, int limit,
			String limitPlaceholder) {
		if (offset > 0) {
            throw new UnsupportedOperationException("sql server has no offset");
        }

		String pageSqlStart = "";
		String pageSqlEnd = "";

		// Limit 10 gives " top 10"; the number goes into the SQL text rather than being bound.
		String topSql = " top " + limit;
		// Copied before any marker handling; it is only used when no marker is found.
		StringBuffer sqlBuffer = new StringBuffer( sql );

		// 处理主SQL
		Map<String,String> allMap = StringFormater.transferKeyAndToReplace(sql,"\\{\\{(pageSqlStart)\\}\\}");
		if(BeanUtils.isNotEmpty(allMap)){
			// 处理pageSqlStart
			Map<String,String> selectMap = StringFormater.transferKeyAndToReplace(sql,"\\{\\{(pageSqlStart)\\}\\}(.?)((?i)select)");
			for (String key : selectMap.keySet()) {
				selectMap.put(key, key + topSql);
			}
			sql = StringFormater.replaceByMap(sql, selectMap, "\\{\\{(pageSqlStart)\\}\\}(.?)((?i)select)");
			// 处理pageSqlEnd
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.put("pageSqlStart", pageSqlStart);
			valueMap.put("pageSqlEnd", pageSqlEnd);
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");
			return sql;
		}

		return sqlBuffer.insert(getAfterSelectInsertPoint(sql), topSql).toString();
	}


}

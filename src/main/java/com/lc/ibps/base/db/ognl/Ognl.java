/*
 * Static helpers for null/empty checks, equality tests and SQL text rewriting; each method
 * delegates to BeanUtils, Objects, StringUtil or String regex replacement and keeps no state.
 */
package com.lc.ibps.base.db.ognl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Objects;

public class Ognl {
	/**
	 * 判断对象是否为空
	 *
	 * @param object
	 * @return
	 */
	public static boolean isEmpty(Object object) {
		return BeanUtils.isEmpty(object);
	}
	/**
	 * 判断对象是否不为空
	 *
	 * @param object
	 * @return
	 */
	public static boolean isNotEmpty(Object object) {
		return !isEmpty(object);
	}
	/**
	 * 判断对象是否不为空
	 *
	 * @param object
	 * @return
	 */
	public static boolean isNotEmpty(Long object) {
		// Delegates to the Object overload, so a Long is judged by BeanUtils.isEmpty like any
		// other object.
		return !isEmpty(object);
	}
	/**
	 * 验证对象是否为数字
	 *
	 * @param object
	 * @return
	 */
	public static boolean isNumber(Object object) {
		return BeanUtils.isNumber(object);
	}

	/**
	 * 验证对象值是否相同
	 *
	 * @return
	 */
	public static boolean equals(Object o1, Object o2) {
		return Objects.equals(o1, o2);
	}
	/**
	 * 验证对象值是否不同
	 *
	 * @return
	 */
	public static boolean notEquals(Object o1, Object o2) {
		return !equals(o1, o2);
	}
	public static String repTatentIdAddPrefix(String str, String preFix) {
		// A blank or null input is returned unchanged; otherwise each TENANT_ID_ occurrence is
		// qualified, e.g. "TENANT_ID_ = ?" with prefix "t" becomes "t.TENANT_ID_ = ?".
		return  StringUtil.isEmpty(str)? str:repSql(str, "(TENANT_ID_)", preFix + ".TENANT_ID_");
	}

	/**
	 * sql正则表达式转换
	 * @param originSql
	 * @param originFlags
	 * @param translateFlags
	 * @return
	 */
	public static String repSql(String originSql, String originFlags, String translateFlags) {
		// originFlags is a regular expression and translateFlags a replacement string, so '$' and
		// '\' in translateFlags are treated as group references and escapes.
		return originSql.replaceAll(originFlags, translateFlags);
	}

	//排序字段增加前缀
	public static String OrderByAddPrefix(String orderby, String preFix) {
		// Each comma-separated item is trimmed and prefixed, e.g. "name asc, id" with "t" gives
		// "t.name asc,t.id".
		String[] orderBy = orderby.split(",");
        StringBuilder newOrderBy = new StringBuilder("");
        for(String string : orderBy) {
        	newOrderBy.append(preFix).append(".").append(string.trim()).append(",");
        }
        // The check matters because ",".split(",") yields an empty array, leaving nothing to trim
        // and returning "".
        if (newOrderBy.length() > 0) {
        	int index = newOrderBy.lastIndexOf(",");
        	newOrderBy.replace(index, index + 1, "");
        }
        return newOrderBy.toString();
	}
}

/*
 * Null-safe string checks and a join, delegating to commons-lang3 StringUtils.
 */
package com.lc.ibps.base.core.util.string;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * Whitespace counts as content here: isEmpty("  ") is false, while isBlank("  ") is true.
	 */
	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return StringUtils.isNotEmpty(str);
	}

	/**
	 * 仅由数字组成（空串为false）。
	 */
	public static boolean isNumeric(String str) {
		// Digits only, so "-1" and "1.5" are both false.
		return StringUtils.isNumeric(str);
	}

	public static String join(List<?> list, String separator) {
		return StringUtils.join(list, separator);
	}
}

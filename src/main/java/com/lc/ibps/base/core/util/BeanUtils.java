/*
 * Null-tolerant checks for emptiness and numbers, plus a property copy that reverses hutool's
 * argument order.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.NumberUtil;

public class BeanUtils {

	/**
	 * null、空白字符串、空集合、空Map或空数组为空。
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// The text is trimmed first, so " " counts as empty while "0" does not.
			return obj.toString().trim().isEmpty();
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		// Any other object, such as the number 0 or Boolean.FALSE, is never empty.
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * 数字对象，或可解析为数字的字符串。
	 */
	public static boolean isNumber(Object obj) {
		if (obj instanceof Number) {
			return true;
		}
		return obj instanceof CharSequence && NumberUtil.isNumber((CharSequence) obj);
	}

	/**
	 * 将orig（Bean或Map）的属性复制到dest，注意参数顺序：目标在前。
	 */
	public static void copyProperties(Object dest, Object orig) {
		// hutool takes the source first, so the arguments are swapped here; passing them in
		// hutool's order would copy the wrong way.
		BeanUtil.copyProperties(orig, dest);
	}
}

package com.lc.ibps.base.framework.validation.utils;

import cn.hutool.core.util.ReflectUtil;

/**
 * 校验用的反射工具。
 */
public class ReflectionUtil {

	/**
	 * The field's value, or "" when it is null or the object has no such field.
	 */
	public static Object getFieldValueIfNullReturnDefault(Object obj, String field) {
		Object value = ReflectUtil.getFieldValue(obj, field);
		return value == null ? "" : value;
	}
}

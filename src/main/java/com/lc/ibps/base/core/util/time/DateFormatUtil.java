/*
 * Parses date text either by hutool's format detection or by an explicit SimpleDateFormat pattern.
 */
package com.lc.ibps.base.core.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.hutool.core.date.DateTime;

public class DateFormatUtil {

	/**
	 * 按常见格式解析，如yyyy-MM-dd、yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm。
	 */
	public static Date parse(String text) {
		DateTime dateTime = cn.hutool.core.date.DateUtil.parse(text);
		// A null hutool result passes through as null instead of being converted.
		return dateTime == null ? null : dateTime.toJdkDate();
	}

	public static Date parse(String text, String format) throws ParseException {
		// A new formatter per call means no instance is shared between threads; text that does not
		// match the pattern throws ParseException.
		return new SimpleDateFormat(format).parse(text);
	}
}

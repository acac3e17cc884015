/*
 * Shifts a date by whole days and steps back one millisecond; with days 0 it gives one millisecond
 * before date.
 */
package com.lc.ibps.base.core.util.time;

import java.util.Date;

public class TimeUtil {

	/**
	 * date加days天再减一毫秒：2024-01-01 00:00:00加1天得2024-01-01 23:59:59.999。date为null时返回null。
	 */
	public static Date getNextDaysMillis(Date date, int days) {
		return date == null ? null : new Date(cn.hutool.core.date.DateUtil.offsetDay(date, days).getTime() - 1);
	}
}

/*
 * Null-tolerant same-day test that ignores the time of day.
 */
package com.lc.ibps.base.core.util.time;

import java.util.Date;

public class DateUtil {

	/**
	 * 任一为null时为false（DbQueryUtil的DG在日期解析失败时传入null）。
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		return date1 != null && date2 != null && cn.hutool.core.date.DateUtil.isSameDay(date1, date2);
	}
}

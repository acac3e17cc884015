package com.lc.ibps.base.core.util.time;

import java.util.Date;

public class DateUtil {

	public static boolean isSameDay(Date date1, Date date2) {
		return cn.hutool.core.date.DateUtil.isSameDay(date1, date2);
	}
}

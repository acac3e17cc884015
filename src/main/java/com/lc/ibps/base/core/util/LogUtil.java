/*
 * Copies pairs into the current thread's SLF4J MDC, overwriting existing keys; nothing here
 * removes them afterwards.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

public class LogUtil {

	/**
	 * 将键值放入当前线程的MDC。
	 */
	public static void setMDC(Map<String, String> contextMap) {
		if (contextMap == null) {
			return;
		}
		for (Map.Entry<String, String> entry : contextMap.entrySet()) {
			MDC.put(entry.getKey(), entry.getValue());
		}
	}
}

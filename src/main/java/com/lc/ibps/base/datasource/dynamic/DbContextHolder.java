/*
 * Per-thread alias storage; each thread sees only the alias it set itself.
 */
package com.lc.ibps.base.datasource.dynamic;

/**
 * 当前线程使用的数据源别名，null 表示默认数据源
 */
public class DbContextHolder {
	private static final ThreadLocal<String> CONTEXT = new ThreadLocal<>();

	public static String getDataSource() {
		return CONTEXT.get();
	}

	public static void setDataSource(String alias) {
		// Null removes the entry instead of storing null, so no stale alias remains on a reused
		// thread.
		if (alias == null) {
			CONTEXT.remove();
		} else {
			CONTEXT.set(alias);
		}
	}
}

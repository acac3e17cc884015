/*
 * Per-thread tenant state: the current tenant id, a tenant object and a flag to skip tenant
 * filtering. All three live in ThreadLocals and stay set on the thread until cleared.
 */
package com.lc.ibps.base.saas.context;

/**
 * 当前线程的租户上下文
 */
public class TenantContext {
	private static final ThreadLocal<String> CURRENT_TENANT_ID = new ThreadLocal<>();
	private static final ThreadLocal<Object> TENANT = new ThreadLocal<>();
	private static final ThreadLocal<Boolean> IGNORE = new ThreadLocal<>();

	public static String getCurrentTenantId() {
		return CURRENT_TENANT_ID.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		// Passing null removes the thread's entry instead of storing null.
		if (tenantId == null) {
			CURRENT_TENANT_ID.remove();
		} else {
			CURRENT_TENANT_ID.set(tenantId);
		}
	}

	public static Object getTenant() {
		return TENANT.get();
	}

	public static void setTenant(Object tenant) {
		if (tenant == null) {
			TENANT.remove();
		} else {
			TENANT.set(tenant);
		}
	}

	/**
	 * 当前线程忽略租户过滤
	 */
	public static void ignore() {
		IGNORE.set(Boolean.TRUE);
	}

	public static void clearIgnore() {
		IGNORE.remove();
	}

	public static boolean isIgnore() {
		// An unset flag counts as not ignoring.
		return Boolean.TRUE.equals(IGNORE.get());
	}
}

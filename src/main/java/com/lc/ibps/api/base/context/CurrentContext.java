/*
 * Contract the application implements to tell the platform who is acting: user id, client IP,
 * tenant, accessible tenants and the user.
 */
package com.lc.ibps.api.base.context;

import com.lc.ibps.api.base.model.User;

/**
 * 当前上下文：当前登录用户、IP 与租户，由应用实现。
 */
public interface CurrentContext {

	String getCurrentUserId();

	String getCurrentUserIp();

	String getCurrentTenantId();

	/**
	 * 当前用户可访问的租户ID，逗号分隔，如 "t1,t2"。
	 */
	String getCurrentTenantIds();

	/**
	 * 未登录时返回null。
	 */
	User getCurrentUser();
}

/*
 * Serves the current user, tenant and IP to the code under test from static fields, so every
 * instance of this bean sees whatever a test last assigned.
 */
package com.lc.ibps.test;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.model.User;

import org.springframework.stereotype.Component;

/**
 * The logged-in user of the tests; a test sets it through the static fields and calls reset() after.
 */
@Component
public class TestCurrentContext implements CurrentContext {
	public static volatile String userId = "u1";
	public static volatile String tenantIds = "t1";
	public static volatile boolean loggedIn = true;
	public static volatile boolean superUser = false;

	public static void reset() {
		userId = "u1";
		tenantIds = "t1";
		loggedIn = true;
		superUser = false;
	}

	@Override
	public String getCurrentUserId() {
		return userId;
	}

	@Override
	public String getCurrentUserIp() {
		return "127.0.0.1";
	}

	@Override
	public String getCurrentTenantId() {
		// The first entry of the comma-separated list is the current tenant: "t1,t2" gives "t1",
		// and a value with no comma comes back whole.
		return tenantIds == null ? null : tenantIds.split(",")[0];
	}

	@Override
	public String getCurrentTenantIds() {
		return tenantIds;
	}

	@Override
	public User getCurrentUser() {
		if (!loggedIn) {
			return null;
		}
		// The lambda reads the static superUser field when called rather than when created, so a
		// later change still shows through an already returned user.
		return () -> superUser;
	}
}

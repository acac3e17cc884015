/*
 * Answers every current-context query with fixed values: user id "admin" at the loopback address,
 * no tenant or tenant ids, and a user object whose isSuper always returns true.
 */
package com.lc.ibps.example;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.model.User;

import org.springframework.stereotype.Component;

/**
 * The logged-in user: fixed, as the example has no sign-in.
 */
@Component
public class ExampleContext implements CurrentContext {

	@Override
	public String getCurrentUserId() {
		return "admin";
	}

	@Override
	public String getCurrentUserIp() {
		return "127.0.0.1";
	}

	@Override
	public String getCurrentTenantId() {
		return null;
	}

	@Override
	public String getCurrentTenantIds() {
		return null;
	}

	@Override
	public User getCurrentUser() {
		// The lambda implements User's single method isSuper, so a new super user is returned on
		// each call.
		return () -> true;
	}
}

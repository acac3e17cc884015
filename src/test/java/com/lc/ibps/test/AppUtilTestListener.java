package com.lc.ibps.test;

import com.lc.ibps.base.core.util.AppUtil;

import org.springframework.test.context.TestContext;
import org.springframework.test.context.TestExecutionListener;

/**
 * AppUtil holds one application context for the JVM, as a running application has; the test JVM
 * holds several cached contexts, so before each test AppUtil is pointed at that test's own context.
 */
public class AppUtilTestListener implements TestExecutionListener {

	@Override
	public void beforeTestMethod(TestContext testContext) {
		if (testContext.hasApplicationContext()) {
			new AppUtil().setApplicationContext(testContext.getApplicationContext());
		}
	}
}

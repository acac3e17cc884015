/*
 * Starts the test application with spies on the two database initializers and checks how their
 * initialize methods are called.
 */
package com.lc.ibps.base.core.bootstrap;

import static org.mockito.Mockito.*;

import org.junit.jupiter.api.Test;
import org.mockito.InOrder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;

import com.lc.ibps.base.db.bootstrap.DatabaseInitializable;
import com.lc.ibps.base.db.bootstrap.DatabaseUpgradeInitializable;
import com.lc.ibps.test.TestApplication;

@SpringBootTest(classes = TestApplication.class)
class InitializableRunnerTest {
	@SpyBean
	DatabaseInitializable init;
	@SpyBean
	DatabaseUpgradeInitializable upgrade;

	@Test
	void startupRunsInitializersOnceInOrder() {
		// The in-order checks require the first initializer to run before the upgrade initializer.
		InOrder order = inOrder(init, upgrade);
		order.verify(init).initialize();
		order.verify(upgrade).initialize();
		// Plain verify means exactly once, so a repeated run also fails the test.
		verify(init).initialize();
		verify(upgrade).initialize();
	}
}

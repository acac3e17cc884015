/*
 * Runs start-up tasks once the application reports ready. It collects every AbstractInitializable
 * bean, sorts them by getOrder, and then handles them one after another on the event's thread: for
 * each task it sleeps the task's delay and calls initialize. The context has to arrive through
 * setApplicationContext before the event, and it does when the runner is registered as a bean.
 */
package com.lc.ibps.base.core.bootstrap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 应用就绪后，按getOrder()顺序执行容器中全部AbstractInitializable；异常向外抛出，使启动失败。
 */
public class InitializableRunner implements ApplicationListener<ApplicationReadyEvent>, ApplicationContextAware {
	private static final Logger logger = LoggerFactory.getLogger(InitializableRunner.class);

	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		// 子容器的就绪事件也会传到父容器，只处理本容器的
		if (event.getApplicationContext() != applicationContext) {
			return;
		}
		// Looked up at event time, so tasks anywhere in this context are found without being
		// injected.
		List<AbstractInitializable> initializables = new ArrayList<>(
				applicationContext.getBeansOfType(AbstractInitializable.class).values());
		// List.sort is stable, so tasks with equal orders keep the order the context returned them
		// in.
		initializables.sort(Comparator.comparingInt(AbstractInitializable::getOrder));
		for (AbstractInitializable initializable : initializables) {
			// Delays add up serially: order 10 with delay 500 and order 20 with delay 0 wait 500
			// ms, run 10, then run 20 at once.
			if (initializable.getDelay() > 0) {
				try {
					Thread.sleep(initializable.getDelay());
				} catch (InterruptedException e) {
					// Restores the interrupt flag before rethrowing; the remaining tasks are
					// skipped.
					Thread.currentThread().interrupt();
					throw new BaseException(e);
				}
			}
			logger.debug("Initialize {} ({}).", initializable.getType(), initializable.getClass().getName());
			initializable.initialize();
		}
	}
}

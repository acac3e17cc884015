/*
 * Spring transaction helpers: one checks whether the current thread has an active transaction with
 * synchronization, the other runs code once that transaction completes.
 */
package com.lc.ibps.base.framework.tx;

import java.util.function.Consumer;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 事务辅助。
 */
public class TransactionHelper {

	/**
	 * 当前线程是否在一个可注册同步的事务中。
	 */
	public static boolean inTransactionScope() {
		return TransactionSynchronizationManager.isActualTransactionActive()
				&& TransactionSynchronizationManager.isSynchronizationActive();
	}

	/**
	 * 事务提交或回滚后执行，参数为TransactionSynchronization.STATUS_*。须在事务中调用。
	 */
	public static void doAfterCompletion(Consumer<Integer> action) {
		// Spring throws IllegalStateException here when synchronization is not active, so check
		// inTransactionScope first.
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCompletion(int status) {
				action.accept(status);
			}
		});
	}
}

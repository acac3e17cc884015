/*
 * Base for start-up tasks. getType only labels the task in the runner's debug log, and getDelay is
 * slept on the runner's thread.
 */
package com.lc.ibps.base.core.bootstrap;

/**
 * 启动初始化任务：容器启动完成后由InitializableRunner按getOrder()顺序执行。
 */
public abstract class AbstractInitializable {

	/** 执行顺序，小者先执行 */
	public abstract int getOrder();

	public abstract String getType();

	/** 执行前等待的毫秒数，不大于0则立即执行 */
	public abstract long getDelay();

	public abstract void initialize();
}

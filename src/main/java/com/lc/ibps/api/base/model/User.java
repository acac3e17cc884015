package com.lc.ibps.api.base.model;

/**
 * 当前用户。
 */
public interface User {

	/**
	 * 超级管理员不受租户过滤。
	 */
	boolean isSuper();
}

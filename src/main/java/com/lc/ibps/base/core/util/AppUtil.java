/*
 * Makes the Spring context reachable from code that is not itself a bean. It keeps the context in
 * a static field once Spring calls setApplicationContext, then hands out beans and environment
 * properties.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import com.lc.ibps.base.saas.context.TenantContext;

/**
 * Spring上下文持有者：以静态方法取Bean和配置项。
 * 上下文设置之前，getProperty返回默认值。
 */
public class AppUtil implements ApplicationContextAware {
	/**
	 * Shared by every caller; a later context replaces an earlier one.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		AppUtil.context = applicationContext;
	}

	/**
	 * No null check on context, so this throws NullPointerException if called before the bean is
	 * initialised.
	 */
	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	public static Object getBean(String beanName) {
		return context.getBean(beanName);
	}

	public static String getProperty(String key, String defaultValue) {
		if (context == null) {
			return defaultValue;
		}
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		if (context == null) {
			return defaultValue;
		}
		return context.getEnvironment().getProperty(key, targetType, defaultValue);
	}

	/** spring.application.name */
	public static String getApplicationName() {
		return getProperty("spring.application.name", (String) null);
	}

	/** 租户模式开启，且当前线程未忽略租户 */
	public static boolean isTenant() {
		// With db.tenant.enabled unset the result is false and TenantContext is never consulted.
		// With it set to true, the result is true only while TenantContext.isIgnore() is false.
		return getProperty("db.tenant.enabled", Boolean.class, false) && !TenantContext.isIgnore();
	}
}

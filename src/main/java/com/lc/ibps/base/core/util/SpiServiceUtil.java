/*
 * Thin wrapper over ServiceLoader.load; providers are instantiated lazily as the result is
 * iterated.
 */
package com.lc.ibps.base.core.util;

import java.util.ServiceLoader;

public class SpiServiceUtil {

	/**
	 * 加载META-INF/services下登记的全部实现。
	 */
	public static <S> ServiceLoader<S> loadAll(Class<S> service) {
		return ServiceLoader.load(service);
	}
}

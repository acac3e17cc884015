package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the shared maps in memory, so they are shared within one JVM.
 */
public class DefaultConcurrentCollectionManager implements IConcurrentCollectionManager {

	private final Map<String, Map<String, Long>> maps = new ConcurrentHashMap<>();

	public DefaultConcurrentCollectionManager() {
	}

	@Override
	public Map<String, Long> getMap(String key) {
		return maps.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
	}
}

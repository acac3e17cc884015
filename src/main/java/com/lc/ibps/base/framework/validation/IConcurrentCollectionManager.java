/*
 * Contract for looking up named shared maps from String to Long.
 */
package com.lc.ibps.base.framework.validation;

import java.util.Map;

/**
 * 并发集合管理：同一个key在所有线程中得到同一个Map。
 */
public interface IConcurrentCollectionManager {

	Map<String, Long> getMap(String key);
}

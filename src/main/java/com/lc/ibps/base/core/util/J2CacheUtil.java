package com.lc.ibps.base.core.util;

/**
 * 缓存工具Bean（j2CacheUtil），供其它Bean依赖其先初始化。
 */
public class J2CacheUtil {

	public J2CacheUtil() {
	}
}

/*
 * DatabaseBeansConfigure registers it under the method name j2CacheUtil, which is the name other
 * beans depend on.
 */
package com.lc.ibps.base.core.util;

/**
 * 平台缓存工具的Bean（j2CacheUtil）。本库只依赖这个Bean名（DatabaseConfigure的@DependsOn），
 * 不调用它的任何成员，所以这里是一个空的占位类。
 */
public class J2CacheUtil {

	public J2CacheUtil() {
	}
}

/*
 * String id generator that delegates each call to UniqueIdUtil.getId.
 */
package com.lc.ibps.base.framework.id;

/**
 * 字符串主键生成器，取UniqueIdUtil.getId()。
 */
public class UniqueIdGenerator implements IdGenerator<String> {

	@Override
	public String getId() {
		return UniqueIdUtil.getId();
	}
}

/*
 * One page of rows; QueryFilter treats a null Page as no paging.
 */
package com.lc.ibps.api.base.page;

/**
 * 分页信息。
 */
public interface Page {

	/**
	 * 起始行，从0开始。
	 */
	int getStartIndex();

	int getPageSize();
}

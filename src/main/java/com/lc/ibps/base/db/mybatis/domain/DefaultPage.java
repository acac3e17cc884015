/*
 * Adapts MyBatis RowBounds to the Page interface so one object serves both: the start index reads
 * the offset and the page size reads the limit.
 */
package com.lc.ibps.base.db.mybatis.domain;

import com.lc.ibps.api.base.page.Page;

import org.apache.ibatis.session.RowBounds;

/**
 * 可直接交给MyBatis的分页：起始行为offset，每页行数为limit。
 */
public class DefaultPage extends RowBounds implements Page {

	public DefaultPage(RowBounds rowBounds) {
		// Copies offset and limit; the given bounds object itself is not kept.
		super(rowBounds.getOffset(), rowBounds.getLimit());
	}

	@Override
	public int getStartIndex() {
		return getOffset();
	}

	@Override
	public int getPageSize() {
		return getLimit();
	}
}

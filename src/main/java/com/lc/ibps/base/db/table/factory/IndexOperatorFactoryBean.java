/*
 * Builds the index operator for the configured type and gives it the shared JdbcTemplate, DAO and
 * dialect before returning it.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.framework.table.IIndexOperator;

/**
 * 按数据库类型创建索引操作类。
 */
public class IndexOperatorFactoryBean extends AbstractDbTypeFactoryBean<IIndexOperator> {

	@Override
	protected IIndexOperator create() throws Exception {
		IIndexOperator operator = DatabaseFactory.getIndexOperator(dbType);
		// 各库的索引操作类都继承 BaseDbType
		configure((BaseDbType) operator);
		return operator;
	}

	@Override
	public Class<?> getObjectType() {
		return IIndexOperator.class;
	}

}

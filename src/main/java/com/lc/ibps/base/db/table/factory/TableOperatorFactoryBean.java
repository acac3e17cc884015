/*
 * Builds the table operator for the configured type, configures it like the other products and
 * attaches the separately injected index operator.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.ITableOperator;

/**
 * 按数据库类型创建表操作类。
 */
public class TableOperatorFactoryBean extends AbstractDbTypeFactoryBean<ITableOperator> {

	/**
	 * Passed to the operator as is; it stays null unless set before the first getObject.
	 */
	private IIndexOperator indexOperator;

	public void setIndexOperator(IIndexOperator indexOperator) {
		this.indexOperator = indexOperator;
	}

	@Override
	protected ITableOperator create() throws Exception {
		// 各库的表操作类都继承 BaseTableOperator
		BaseTableOperator operator = (BaseTableOperator) DatabaseFactory.getTableOperator(dbType);
		configure(operator);
		// Set after configure, so the index operator is in place before the operator is returned.
		operator.setIndexOperator(indexOperator);
		return operator;
	}

	@Override
	public Class<?> getObjectType() {
		return ITableOperator.class;
	}

}

/*
 * Creates an index from its name, table and column list. The statement is run through the tenant
 * schema conversion for the current tenant and provider, then executed.
 */
package com.lc.ibps.base.db.table.impl.oracle;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.model.Index;
import com.lc.ibps.base.saas.context.TenantContext;

import java.sql.SQLException;

/**
 * 索引操作：CREATE INDEX name ON table (cols)。其它数据库的索引操作类沿用此写法。
 */
public class OracleIndexOperator extends BaseDbType implements IIndexOperator {

	@Override
	public void createIndex(Index index) throws SQLException {
		// Columns are joined with commas: ID_ and NAME_ give (ID_,NAME_).
		String sql = "CREATE INDEX " + index.getIndexName() + " ON " + index.getTableName() + " (" + StringUtil.join(index.getColumnList(), ",") + ")";
		// 与表操作一样按租户转换DDL
		sql = TenantUtil.TenantSchemaDdlUtil.getSchemaDdlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql);
		logger.debug("create index sql==========>{}", sql);
		// Executed directly through JdbcTemplate, not as part of any batch.
		jdbcTemplate.execute(sql);
	}

}

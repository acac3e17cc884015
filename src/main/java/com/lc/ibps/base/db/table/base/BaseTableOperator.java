/*
 * Abstract base for table operators that builds column DDL fragments and runs SQL through the
 * inherited jdbcTemplate. setDefaultValue picks a DEFAULT clause by column type and then always
 * appends NULL or NOT NULL, throwing when a required non-LOB column has no default. Every query,
 * execute and batch call first rewrites its SQL through TenantUtil using the current tenant id and
 * provider id, DML helpers for queries and DDL helpers for execute and batches. Index creation is
 * handed to the injected indexOperator.
 */
package com.lc.ibps.base.db.table.base;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.model.DefaultIndex;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Index;
import com.lc.ibps.base.framework.utils.PageUtils;
import com.lc.ibps.base.saas.context.TenantContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * <pre>
 * 描述：数据库表操作类的抽象基类。
 * </pre>
 */
public abstract class BaseTableOperator extends BaseDbType implements ITableOperator {

	protected ITableMeta tableMeta;
	protected IIndexOperator indexOperator;

	// 以基类注入变量
	public void setIndexOperator(IIndexOperator indexOperator) {
		this.indexOperator = indexOperator;
	}

	public ITableMeta getTableMeta() {
		// Looks the bean up from the application context on each call; the tableMeta field is not
		// read here.
		return AppUtil.getBean(ITableMeta.class);
	}

	public void addColumnBatch(String tableName, List<Column> columns) throws SQLException {
		for (Column column : columns) {
			addColumn(tableName, column);
		}
	}

	public void updateColumnBatch(String tableName, List<String> columnNames, List<Column> columns) throws SQLException {
		// Pairs names and columns by position, so columnNames needs at least as many entries as
		// columns or get(i) throws.
		for (int i = 0; i < columns.size(); i++) {
			updateColumn(tableName, columnNames.get(i), columns.get(i));
		}
	}

	/**
	 * 设置字段默认值。
	 *
	 * @param column
	 * @param sqlBuilder
	 */
	protected void setDefaultValue(Column column, StringBuilder sqlBuilder) {
		String columnName = column.getName();
		String defaultValue = column.getDefaultValue();
		LoggerFactory.getLogger(getClass()).debug("column {} is null {} default value is \"{}\" format value is \"{}\".", columnName, column.getIsNull(),
				defaultValue, column.getFormat());
		if (StringUtil.isBlank(defaultValue)) {
			// With a blank default no DEFAULT clause is written; handlerException only decides
			// whether that is allowed.
			handlerException(column, sqlBuilder);
		} else {
			// 数字类型
			if ("number".equals(column.getColumnType()) || "int".equals(column.getColumnType())) {
				// Numeric defaults are appended unquoted, e.g. type "int" with default "0" yields
				// " DEFAULT 0 NOT NULL " when isNull is not "Y".
				setNumberDefaultValue(sqlBuilder, defaultValue);
			} else if ("date".equals(column.getColumnType()) || "datetime".equals(column.getColumnType())) {
				setDateDefaultValue(sqlBuilder, defaultValue, column.getFormat(), true);
			} else {
				setOtherDefaultValue(sqlBuilder, defaultValue);
			}
		}
		// Any value other than "Y" (case-insensitive), including null, produces NOT NULL.
		if ("Y".equalsIgnoreCase(column.getIsNull())) {
			sqlBuilder.append(" NULL ");
		} else {
			sqlBuilder.append(" NOT NULL ");
		}
	}

	protected void handlerException(Column column, StringBuilder sqlBuilder) {
		if ("N".equalsIgnoreCase(column.getIsNull())) {
			// blob/clob类型没有默认值时不抛异常
			if (!"blob".equals(column.getColumnType()) && !"clob".equals(column.getColumnType())) {
				throw new BaseException("\u5b57\u6bb5\u4e0d\u5141\u8bb8\u4e3a\u7a7a\u65f6\u5fc5\u987b\u8bbe\u7f6e\u9ed8\u8ba4\u503c\uff01");
			}
		}
	}

	protected void setNumberDefaultValue(StringBuilder sqlBuilder, String defaultValue) {
		sqlBuilder.append(" DEFAULT ");
		sqlBuilder.append(defaultValue);
	}

	protected void setDateDefaultValue(StringBuilder sqlBuilder, String defaultValue, String format,boolean quotes) {
		sqlBuilder.append(" DEFAULT ");
		if(quotes) {
			sqlBuilder.append("'");
			sqlBuilder.append(escapeLiteral(defaultValue));
			sqlBuilder.append("'");
		} else {
			// Unquoted output lets callers pass database expressions rather than literals.
			sqlBuilder.append(defaultValue);
		}
	}

	private static String escapeLiteral(String value) {
		// Doubling single quotes keeps the value inside its SQL literal, e.g. O'Brien becomes
		// 'O''Brien'.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 对默认值进行处理
	 *
	 * @param sqlBuilder
	 * @param defaultValue
	 */
	protected void setOtherDefaultValue(StringBuilder sqlBuilder, String defaultValue) {
		sqlBuilder.append(" DEFAULT ");
		sqlBuilder.append("'");
		sqlBuilder.append(escapeLiteral(defaultValue));
		sqlBuilder.append("' ");
	}

	/**
	 * 创建索引
	 *
	 * @param column
	 * @throws SQLException
	 */
	protected void createIndex(Column column) throws SQLException {
		Index idx = new DefaultIndex();
		idx.setTableName(column.getTableName());
		idx.setIndexComment(column.getComment() + "-\u7d22\u5f15");
		// Index name joins table and column, e.g. table T_A and column NAME give idx_T_A_NAME.
		idx.setIndexName("idx_" + column.getTableName() + "_" + column.getName());

		List<String> colList = new ArrayList<>();
		colList.add(column.getName());
		idx.setColumnList(colList);
		// Requires setIndexOperator to have been called first, since indexOperator is only
		// assigned there.
		indexOperator.createIndex(idx);
	}

	protected <T> T queryForObject(String sql, Class<T> requiredType){
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql);
		return jdbcTemplate.queryForObject(sql, requiredType);
	}

	protected SqlRowSet queryForRowSet(String sql) {
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql);
		return jdbcTemplate.queryForRowSet(sql);
	}

	protected void execute(String sql){
		sql = TenantUtil.TenantSchemaDdlUtil.getSchemaDdlSqlByTenantId(TenantContext.getCurrentTenantId(),TenantUtil.getProviderId(), sql);
		jdbcTemplate.execute(sql);
	}

	protected void batchUpdate(List<String> sqls){
		// toArray gives a new array, so the in-place rewriting done later leaves the caller's list
		// untouched.
		batchUpdate(sqls.toArray(new String[sqls.size()]));
	}

	protected void batchUpdate(String[] sqls){
		// Batch threshold comes from the business.table.batch.update.size property, 1000 if unset.
		int size = AppUtil.getProperty("business.table.batch.update.size", Integer.class, 1000);
		//业务表DDL事务排程【批处理更新，分批次完成】，【总行数：大于batchsize】
		if(sqls.length > size){
			List<String[]> allSqlPageDatas = PageUtils.getAllPageDatas(size, sqls);
			for(String[] sqlPageData : allSqlPageDatas){
				// Each page is rewritten just before sending, so only that chunk is translated per
				// round trip.
				transferSchemaDdlSql(sqlPageData);
				jdbcTemplate.batchUpdate(sqlPageData);
			}
		}else{
			transferSchemaDdlSql(sqls);
			jdbcTemplate.batchUpdate(sqls);
		}
	}

	/**
	 * 隔离条件判断与转译：将sqls中的ddlsql进行转义处理。
	 * @param sqls
	 */
	private void transferSchemaDdlSql(String[] sqls){
		// 增加租户机制
		int len = sqls.length;
		for(int i = 0 ; i < len; i++){
			String sql = sqls[i];
			sql = TenantUtil.TenantSchemaDdlUtil.getSchemaDdlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql);
			// Writes back into the passed array, so the caller's array holds the tenant-translated
			// SQL afterwards.
			sqls[i] = sql;
		}
	}
}

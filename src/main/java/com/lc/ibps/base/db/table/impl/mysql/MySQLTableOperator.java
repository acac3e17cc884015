/*
 * Builds MySQL DDL from Table and Column models and runs it through the inherited execute or
 * batchUpdate, taking column types from getTableMeta() and defaults from the inherited
 * setDefaultValue. createTable puts the column and table comments inline in a single CREATE TABLE,
 * then indexes each foreign-key column. Add and change statements come from shared builders, so
 * single and batch calls emit the same SQL.
 */
package com.lc.ibps.base.db.table.impl.mysql;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.sql.SQLException;
import java.util.List;

/**
 * 对应表结构（非视图）操作的具体处理。
 */
public class MySQLTableOperator extends BaseTableOperator {
	/**
	 * <pre>
	 *  创建表结构
	 * </pre>
	 * 
	 * @param table
	 * @throws SQLException
	 */
	public void createTable(Table table) throws SQLException {
		List<Column> columnList = table.getColumnList();
		StringBuilder sqlBuilder = new StringBuilder();
		String pkColumn = null;

		sqlBuilder.append("CREATE TABLE ").append(table.getName()).append(" (\n");
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			// 字段名称
			sqlBuilder.append(column.getName()).append(" ");
			// 字段类型
			sqlBuilder.append(getTableMeta().getColumnType(column));

			sqlBuilder.append(" ");

			// 设置主键
			if ("Y".equals(column.getIsPk())) {
				if (pkColumn == null){
					pkColumn = column.getName();
				} else {
					pkColumn += "," + column.getName();
				}
			} else{
				setDefaultValue(column, sqlBuilder);
			}
			if (StringUtil.isNotEmpty(column.getComment())) {
				sqlBuilder.append(" COMMENT '").append(escapeLiteral(column.getComment())).append("'");
			}
			sqlBuilder.append(",");
		}

		// 设置主键
		if (pkColumn != null){
			sqlBuilder.append(" PRIMARY KEY (").append(pkColumn).append(")");
		} else{
			sqlBuilder.setLength(sqlBuilder.length() - 1);
		}

		sqlBuilder.append("\n)");
		// MySQL takes the table comment as a table option after the closing parenthesis.
		if (StringUtil.isNotEmpty(table.getComment())) {
			sqlBuilder.append(" COMMENT='").append(escapeLiteral(table.getComment())).append("'");
		}
		sqlBuilder.append(";");
		execute(sqlBuilder.toString());

		// 创建外键索引。
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			if ("Y".equals(column.getIsFk())) {
				createIndex(column);
			}
		}
	}

	/**
	 * For a not-null date or datetime column, passes current_timestamp to setDateDefaultValue
	 * together with the column format; other columns get nothing.
	 */
	@Override
	protected void handlerException(Column column, StringBuilder sqlBuilder) {
		if (("N".equalsIgnoreCase(column.getIsNull()))
				&& (("date".equals(column.getColumnType())) || ("datetime".equals(column.getColumnType())))) {
				setDateDefaultValue(sqlBuilder, "current_timestamp", column.getFormat(), false);
		}
	}

	public void dropTable(String tableName) throws SQLException {
		// A missing table is a silent no-op.
		if(!getTableMeta().isTableExist(tableName)){
			return;
		}
		String sql = "drop table " + tableName;
		execute(sql);
	}

	public void updateTableComment(String tableName, String comment)
			throws SQLException {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("ALTER TABLE ").append(tableName).append(" COMMENT '").append(escapeLiteral(comment)).append("';\n");
		execute(sqlBuilder.toString());  
	}

	public void addColumn(String tableName, Column column) throws SQLException {
		execute(getAddColumnSql(tableName, column));
	}
	
	@Override
	public void addColumnBatch(String tableName, List<Column> columns) throws SQLException {
		// Builds one statement per column in list order and sends them all in one batchUpdate.
		String[] sqls = new String[columns.size()];
		int i = 0;
		for(Column column : columns){
			String sql = getAddColumnSql(tableName, column);
			sqls[i++] = sql;
		}
		batchUpdate(sqls);
	}
	
	private String getAddColumnSql(String tableName,Column column){
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("ALTER TABLE ").append(tableName);
		// Uses the parenthesised ADD form holding a single definition: name, type, default, NOT
		// NULL when isNull is N, then the comment.
		sqlBuilder.append(" ADD (");
		sqlBuilder.append(column.getName()).append(" ");
		sqlBuilder.append(getTableMeta().getColumnType(column));
		setDefaultValue(column, sqlBuilder);
		if ("N".equals(column.getIsNull())) {
			sqlBuilder.append(" NOT NULL ");
		}
		if(StringUtil.isNotEmpty(column.getComment())){
			sqlBuilder.append(" COMMENT '").append(escapeLiteral(column.getComment())).append("'");
		}
		sqlBuilder.append(")");
		logger.debug("add column sql==========>{}", sqlBuilder.toString());
		return sqlBuilder.toString();
	}

	public void updateColumn(String tableName, String columnName, Column column) throws SQLException {
		execute(getUpdateColumnSql(tableName, columnName, column));
	}
	
	@Override
	public void updateColumnBatch(String tableName, List<String> columnNames,List<Column> columns) throws SQLException {
		String[] sqls = new String[columns.size()];
		int i = 0;
		for(Column column : columns){
			// Old names are paired with columns by position, so columnNames needs at least as many
			// entries as columns or get throws IndexOutOfBoundsException.
			String sql = getUpdateColumnSql(tableName, columnNames.get(i), column);
			sqls[i] = sql;
			i++;
		}
		batchUpdate(sqls);
	}
	
	private String getUpdateColumnSql(String tableName,String columnName,Column column){
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("ALTER TABLE ").append(tableName);
		// CHANGE renames the column and replaces its whole definition in one statement, so NOT
		// NULL and the comment are restated below; the same old and new name only redefines the
		// column.
		sqlBuilder.append(" CHANGE ").append(columnName).append(" ").append(column.getName());
		sqlBuilder.append(" ").append(getTableMeta().getColumnType(column));
		// Only an isPk of exactly N restates the default; Y or null skips it.
		if ("N".equals(column.getIsPk())) {
			setDefaultValue(column, sqlBuilder);
		}
		if ("N".equals(column.getIsNull())) {
			sqlBuilder.append(" NOT NULL ");
		}
		if ((column.getComment() != null) && (column.getComment().length() > 0)) {
			sqlBuilder.append(" COMMENT '").append(escapeLiteral(column.getComment())).append("'");
		}
		logger.debug("update column sql==========>{}", sqlBuilder.toString());
		return sqlBuilder.toString();
	}


	public void addForeignKey(String pkTableName, String fkTableName, String pkField, String fkField) {
		// The constraint is named fk_ plus the child table name with its first W_ stripped
		// case-insensitively, so w_order gives fk_order.
		String shortTableName = fkTableName.replaceFirst("(?im)W_", "");
		String sql = "ALTER TABLE " + fkTableName + " ADD CONSTRAINT fk_" + shortTableName + " FOREIGN KEY (" + fkField + ") REFERENCES " + pkTableName + " (" + pkField + ") ON DELETE CASCADE";
		execute(sql);
	}

	public void dropForeignKey(String tableName, String keyName) {
		String sql = "ALTER TABLE " + tableName + " DROP FOREIGN KEY " + keyName;
		execute(sql);
	}

	/**
	 * Backslashes are doubled as well as single quotes because MySQL string literals treat
	 * backslash as an escape by default; C:\dir becomes C:\\dir and it's becomes it''s.
	 */
	private String escapeLiteral(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
}

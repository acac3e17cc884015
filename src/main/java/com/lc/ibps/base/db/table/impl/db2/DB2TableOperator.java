/*
 * Builds and runs DB2 DDL for tables, columns, comments and foreign keys. createTable writes one
 * CREATE TABLE with a composite primary key constraint, queues COMMENT ON statements after it and
 * sends all of them in one batch. It then creates indexes for foreign-key columns. Column
 * additions and changes are turned into statement lists by helper methods, so single and batch
 * calls run the same SQL. Type strings come from the configured table metadata, and comment text
 * has its single quotes doubled before it goes into a literal.
 */
package com.lc.ibps.base.db.table.impl.db2;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DB2表操作实现类。
 * <p>
 * DB2 的列定义只有 NOT NULL，没有 NULL 关键字；主键列须显式 NOT NULL。
 * </p>
 */
public class DB2TableOperator extends BaseTableOperator {

	public void createTable(Table table) throws SQLException {
		List<Column> columnList = table.getColumnList();
		StringBuilder sqlBuilder = new StringBuilder();
		String pkColumn = null;
		// The CREATE TABLE must run before its comments, so comments are gathered in partSqls and
		// appended after it.
		List<String> sqls = new ArrayList<String>();
		List<String> partSqls = new ArrayList<String>();
		if (StringUtil.isNotEmpty(table.getComment())) {
			partSqls.add("COMMENT ON TABLE " + table.getName() + " IS '" + escapeLiteral(table.getComment()) + "'");
		}
		sqlBuilder.append("CREATE TABLE ").append(table.getName()).append(" (\n");
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			sqlBuilder.append("    ").append(column.getName()).append("    ");
			sqlBuilder.append(this.getTableMeta().getColumnType(column));
			sqlBuilder.append(" ");
			// Primary key columns get NOT NULL but no default. Their names are joined, for example
			// into ID_,CODE_, for a single constraint.
			if ("Y".equals(column.getIsPk())) {
				if (pkColumn == null) {
					pkColumn = column.getName();
				} else {
					pkColumn += "," + column.getName();
				}
				sqlBuilder.append(" NOT NULL ");
			} else {
				setDefaultValue(column, sqlBuilder);
			}
			if (StringUtil.isNotEmpty(column.getComment())) {
				partSqls.add(getColumnCommentSql(table.getName(), column));
			}
			// Every column ends with a comma, which either precedes the constraint or is removed
			// below.
			sqlBuilder.append(",");
		}
		if (pkColumn != null) {
			sqlBuilder.append("    CONSTRAINT PK_").append(table.getName()).append(" PRIMARY KEY (").append(pkColumn).append(")");
		} else {
			// No primary key: drop the comma left after the last column.
			sqlBuilder.setLength(sqlBuilder.length() - 1);
		}
		sqlBuilder.append("\n)");
		sqls.add(sqlBuilder.toString());
		sqls.addAll(partSqls);
		this.batchUpdate(sqls);

		// Indexes are created only after the batch, so the table exists by then; each column
		// flagged as a foreign key gets one.
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			if ("Y".equals(column.getIsFk())) {
				createIndex(column);
			}
		}
	}

	@Override
	protected void setDefaultValue(Column column, StringBuilder sqlBuilder) {
		appendDefaultValue(column, sqlBuilder);
		if (!"Y".equalsIgnoreCase(column.getIsNull())) {
			sqlBuilder.append(" NOT NULL ");
		}
	}

	/**
	 * 写入 " DEFAULT 值"；没有默认值时按基类规则处理。
	 */
	private void appendDefaultValue(Column column, StringBuilder sqlBuilder) {
		String defaultValue = column.getDefaultValue();
		if (StringUtil.isBlank(defaultValue)) {
			handlerException(column, sqlBuilder);
		} else if ("number".equals(column.getColumnType()) || "int".equals(column.getColumnType())) {
			setNumberDefaultValue(sqlBuilder, defaultValue);
		} else if ("date".equals(column.getColumnType()) || "datetime".equals(column.getColumnType())) {
			setDateDefaultValue(sqlBuilder, defaultValue, column.getFormat(), true);
		} else {
			setOtherDefaultValue(sqlBuilder, defaultValue);
		}
	}

	public void dropTable(String tableName) throws SQLException {
		// A missing table is skipped, so dropping it twice does not fail.
		if (!getTableMeta().isTableExist(tableName)) {
			return;
		}
		this.execute("DROP TABLE " + tableName);
	}

	public void updateTableComment(String tableName, String comment) throws SQLException {
		// Doubling single quotes, so that it's becomes it''s, keeps the comment inside one
		// literal.
		this.execute("COMMENT ON TABLE " + tableName + " IS '" + escapeLiteral(comment) + "'");
	}

	public void addColumn(String tableName, Column column) throws SQLException {
		// The ADD COLUMN and the optional comment run as one batch.
		this.batchUpdate(getAddColumnSql(tableName, column));
	}

	@Override
	public void addColumnBatch(String tableName, List<Column> columns) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		for (Column column : columns) {
			sqls.addAll(getAddColumnSql(tableName, column));
		}
		this.batchUpdate(sqls);
	}

	private List<String> getAddColumnSql(String tableName, Column column) {
		List<String> sqls = new ArrayList<String>();
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ");
		sqlBuilder.append(column.getName()).append(" ");
		sqlBuilder.append(this.getTableMeta().getColumnType(column));
		setDefaultValue(column, sqlBuilder);
		sqls.add(sqlBuilder.toString());
		if (StringUtil.isNotEmpty(column.getComment())) {
			sqls.add(getColumnCommentSql(tableName, column));
		}
		return sqls;
	}

	public void updateColumn(String tableName, String columnName, Column column) throws SQLException {
		this.batchUpdate(getUpdateColumnSql(tableName, columnName, column));
	}

	@Override
	public void updateColumnBatch(String tableName, List<String> columnNames, List<Column> columns) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		// columnNames is read by position, so it needs at least as many entries as columns; entry
		// i is the current name of column i.
		int i = 0;
		for (Column column : columns) {
			sqls.addAll(getUpdateColumnSql(tableName, columnNames.get(i++), column));
		}
		this.batchUpdate(sqls);
	}

	private List<String> getUpdateColumnSql(String tableName, String columnName, Column column) {
		List<String> sqls = new ArrayList<String>();
		String alterColumn = "ALTER TABLE " + tableName + " ALTER COLUMN " + column.getName();
		// The rename is issued first, so every later ALTER uses the new name; names that differ
		// only in case are not renamed.
		if (!columnName.equalsIgnoreCase(column.getName())) {
			sqls.add("ALTER TABLE " + tableName + " RENAME COLUMN " + columnName + " TO " + column.getName());
		}
		sqls.add(alterColumn + " SET DATA TYPE " + this.getTableMeta().getColumnType(column));
		// Only columns whose isPk is exactly N get default and nullability changes; key columns,
		// and an unset flag, are left alone.
		if ("N".equals(column.getIsPk())) {
			StringBuilder defaultBuilder = new StringBuilder();
			appendDefaultValue(column, defaultBuilder);
			// The builder starts empty, so a non-empty one holds a default clause; output such as
			// DEFAULT 0 becomes SET DEFAULT 0.
			if (defaultBuilder.length() > 0) {
				sqls.add(alterColumn + " SET" + defaultBuilder);
			}
			// Only isNull N, in any case, sets NOT NULL; any other value, null included, drops it.
			sqls.add(alterColumn + ("N".equalsIgnoreCase(column.getIsNull()) ? " SET NOT NULL" : " DROP NOT NULL"));
		}
		if (StringUtil.isNotEmpty(column.getComment())) {
			sqls.add(getColumnCommentSql(tableName, column));
		}
		return sqls;
	}

	private String getColumnCommentSql(String tableName, Column column) {
		return "COMMENT ON COLUMN " + tableName + "." + column.getName() + " IS '" + escapeLiteral(column.getComment()) + "'";
	}

	public void addForeignKey(String pkTableName, String fkTableName, String pkField, String fkField) {
		// Removes the first W_, in any case and anywhere in the name, to form the constraint name:
		// W_ORDER gives fk_ORDER.
		String shortTableName = fkTableName.replaceFirst("(?im)W_", "");
		// ON DELETE CASCADE removes child rows when the referenced row is deleted.
		String sql = "ALTER TABLE " + fkTableName + " ADD CONSTRAINT fk_" + shortTableName + " FOREIGN KEY (" + fkField + ") REFERENCES " + pkTableName + " (" + pkField + ") ON DELETE CASCADE";
		this.execute(sql);
	}

	public void dropForeignKey(String tableName, String keyName) {
		String sql = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + keyName;
		this.execute(sql);
	}

	private static String escapeLiteral(String value) {
		// Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}

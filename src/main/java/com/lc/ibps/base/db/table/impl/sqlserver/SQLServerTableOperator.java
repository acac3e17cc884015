/*
 * Builds SQL Server DDL strings and runs them through the inherited execute and batchUpdate
 * helpers, taking each column's type from getTableMeta().getColumnType. createTable writes one
 * CREATE TABLE with an optional composite primary key constraint, then indexes the foreign-key
 * columns once the table exists. Private helpers build the statements for adding and altering
 * columns, so the single and batch methods emit identical SQL. No comments are written to the
 * database: the table comment update only logs.
 */
package com.lc.ibps.base.db.table.impl.sqlserver;

import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL Server表操作实现类。
 * <p>
 * SQL Server 没有 COMMENT 语句，表和字段的注释不写入数据库。
 * </p>
 */
public class SQLServerTableOperator extends BaseTableOperator {

	public void createTable(Table table) throws SQLException {
		List<Column> columnList = table.getColumnList();
		StringBuilder sqlBuilder = new StringBuilder();
		String pkColumn = null;
		sqlBuilder.append("CREATE TABLE ").append(table.getName()).append(" (\n");
		// Every column is followed by a comma, and the key clause or the trim below decides what
		// becomes of the last one.
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			sqlBuilder.append("    ").append(column.getName()).append("    ");
			sqlBuilder.append(this.getTableMeta().getColumnType(column));
			sqlBuilder.append(" ");
			// Key columns are collected into a comma list, so ID and CODE give "ID,CODE". They are
			// forced NOT NULL and get no default, while other columns get only what
			// setDefaultValue appends.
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
			sqlBuilder.append(",");
		}
		if (pkColumn != null) {
			// For table T with keys ID and CODE this appends CONSTRAINT PK_T PRIMARY KEY (ID,CODE)
			// after the last column's comma.
			sqlBuilder.append("    CONSTRAINT PK_").append(table.getName()).append(" PRIMARY KEY (").append(pkColumn).append(")");
		} else {
			// Without keys, the trailing comma after the last column is removed.
			sqlBuilder.setLength(sqlBuilder.length() - 1);
		}
		sqlBuilder.append("\n)");
		this.execute(sqlBuilder.toString());

		// Indexes run only after the CREATE TABLE statement, because they refer to the new table.
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			if ("Y".equals(column.getIsFk())) {
				createIndex(column);
			}
		}
	}

	public void dropTable(String tableName) throws SQLException {
		if (!getTableMeta().isTableExist(tableName)) {
			return;
		}
		this.execute("DROP TABLE " + tableName);
	}

	public void updateTableComment(String tableName, String comment) throws SQLException {
		logger.debug("sql server has no comment statement, comment of table {} is not saved.", tableName);
	}

	public void addColumn(String tableName, Column column) throws SQLException {
		this.execute(getAddColumnSql(tableName, column));
	}

	@Override
	public void addColumnBatch(String tableName, List<Column> columns) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		for (Column column : columns) {
			sqls.add(getAddColumnSql(tableName, column));
		}
		this.batchUpdate(sqls);
	}

	private String getAddColumnSql(String tableName, Column column) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ");
		sqlBuilder.append(column.getName()).append(" ");
		sqlBuilder.append(this.getTableMeta().getColumnType(column));
		setDefaultValue(column, sqlBuilder);
		return sqlBuilder.toString();
	}

	public void updateColumn(String tableName, String columnName, Column column) throws SQLException {
		// batchUpdate is used because a rename produces two statements.
		this.batchUpdate(getUpdateColumnSql(tableName, columnName, column));
	}

	@Override
	public void updateColumnBatch(String tableName, List<String> columnNames, List<Column> columns) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		int i = 0;
		for (Column column : columns) {
			// columnNames is read by position, so it needs at least as many entries as columns,
			// otherwise IndexOutOfBoundsException is thrown.
			sqls.addAll(getUpdateColumnSql(tableName, columnNames.get(i++), column));
		}
		this.batchUpdate(sqls);
	}

	/**
	 * 改名用 sp_rename；ALTER COLUMN 只改类型和可空性（默认值是约束，不在此修改）。
	 */
	private List<String> getUpdateColumnSql(String tableName, String columnName, Column column) {
		List<String> sqls = new ArrayList<String>();
		// A case-only change such as name to NAME is not treated as a rename.
		if (!columnName.equalsIgnoreCase(column.getName())) {
			// The rename comes first because the ALTER COLUMN below already uses the new name.
			sqls.add("EXEC sp_rename '" + escapeLiteral(tableName) + "." + escapeLiteral(columnName) + "', '" + escapeLiteral(column.getName()) + "', 'COLUMN'");
		}
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("ALTER TABLE ").append(tableName);
		sqlBuilder.append(" ALTER COLUMN ").append(column.getName()).append(" ");
		sqlBuilder.append(this.getTableMeta().getColumnType(column));
		// 不写可空性时 SQL Server 会把字段改为可空
		if ("Y".equals(column.getIsPk()) || "N".equalsIgnoreCase(column.getIsNull())) {
			sqlBuilder.append(" NOT NULL");
		} else {
			sqlBuilder.append(" NULL");
		}
		sqls.add(sqlBuilder.toString());
		return sqls;
	}

	public void addForeignKey(String pkTableName, String fkTableName, String pkField, String fkField) {
		// The first W_ anywhere in the name, in any case, is dropped for the constraint name, so
		// W_ORDER gives fk_ORDER.
		String shortTableName = fkTableName.replaceFirst("(?im)W_", "");
		String sql = "ALTER TABLE " + fkTableName + " ADD CONSTRAINT fk_" + shortTableName + " FOREIGN KEY (" + fkField + ") REFERENCES " + pkTableName + " (" + pkField + ") ON DELETE CASCADE";
		this.execute(sql);
	}

	public void dropForeignKey(String tableName, String keyName) {
		String sql = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + keyName;
		this.execute(sql);
	}

	private static String escapeLiteral(String value) {
		// Doubles single quotes for the sp_rename string literals, so it's becomes it''s; null is
		// returned as null.
		return value == null ? null : value.replace("'", "''");
	}

}

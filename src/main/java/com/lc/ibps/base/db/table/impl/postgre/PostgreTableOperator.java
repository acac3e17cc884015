/*
 * Generates PostgreSQL DDL text for creating and dropping tables, adding and changing columns,
 * comments and foreign keys, and runs it through the inherited batchUpdate, execute and
 * queryForObject methods. Creating and adding columns take their default and NULL clauses from the
 * inherited setDefaultValue. A column update is split into separate statements for rename, type,
 * default or nullability, and comment, queued in that order. Comment statements always follow the
 * statement that creates or alters their object, and single-quoted literals go through
 * escapeLiteral.
 */
package com.lc.ibps.base.db.table.impl.postgre;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * PostgreSQL表操作实现类。
 * 
 */
public class PostgreTableOperator extends BaseTableOperator {
	
	/**
	 * Builds one CREATE TABLE statement with an optional primary key constraint and queues COMMENT
	 * ON statements behind it, because they need the table to exist.
	 */
	public void createTable(Table table) throws SQLException {
		List<Column> columnList = table.getColumnList();
		StringBuilder sqlBuilder = new StringBuilder();
		String pkColumn = null;
		List<String> sqls = new ArrayList<String>();
		List<String> partSqls = new ArrayList<String>();
		
		// 生成注释
		if (table.getComment() != null && table.getComment().length() > 0) {
			partSqls.add("COMMENT ON TABLE " + table.getName() + " IS '" + escapeLiteral(table.getComment()) + "'\n");
		}
		
		sqlBuilder.append("CREATE TABLE ").append(table.getName()).append(" (\n");
		// 添加字段
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			sqlBuilder.append("    ").append(column.getName()).append("    ");
			sqlBuilder.append(this.getTableMeta().getColumnType(column));
			sqlBuilder.append(" ");
			// Key columns skip the default and NULL clause; several key columns are joined into
			// one composite key, e.g. ID and CODE give "ID,CODE".
			if ("Y".equals(column.getIsPk())) {
				if (pkColumn == null) {
					pkColumn = column.getName();
				} else {
					pkColumn += "," + column.getName();
				}
			} else {
				setDefaultValue(column, sqlBuilder);
			}

			
			if (column.getComment() != null && column.getComment().length() > 0) {
				String comment = "COMMENT ON COLUMN " + table.getName() + "." + column.getName() + " IS '" + escapeLiteral(column.getComment()) + "'\n"; 
				partSqls.add(comment);
			}
			
			// The trailing comma separates the last column from the constraint clause, or is
			// trimmed below when there is no key.
			sqlBuilder.append(",");
		}
		
		// 设置主键
		if (pkColumn != null) {
			// CONSTRAINT PK_ID PRIMARY KEY (ID)
			sqlBuilder.append("    CONSTRAINT PK_").append(table.getName()).append(" PRIMARY KEY (").append(pkColumn).append(")");
		} else {
			// Drops the last comma; with an empty column list this removes the newline after the
			// opening parenthesis instead.
			sqlBuilder.setLength(sqlBuilder.length() - 1);
		}
		sqlBuilder.append("\n)");
		
		sqls.add(sqlBuilder.toString());
		// 添加附加SQL
		sqls.addAll(partSqls);
		
		this.batchUpdate(sqls.toArray(new String[sqls.size()]));

		// Runs only after the batch returns, so createIndex sees an existing table for each column
		// flagged "Y" as foreign key.
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			if ("Y".equals(column.getIsFk())) {
				createIndex(column);
			}
		}
	}

	@Override
	protected void setNumberDefaultValue(StringBuilder sqlBuilder, String defaultValue) {
		sqlBuilder.append(" DEFAULT (");
		// Writes the value as given, unquoted, e.g. 0 gives " DEFAULT (0)".
		sqlBuilder.append(defaultValue);
		sqlBuilder.append(")");
	}

	@Override
	protected void setDateDefaultValue(StringBuilder sqlBuilder, String defaultValue, String format, boolean quotes) {
		sqlBuilder.append(" DEFAULT (");
		// Wraps the default in TO_DATE with the column's format as the second argument, both
		// escaped.
		sqlBuilder.append("TO_DATE('").append(escapeLiteral(defaultValue)).append("','").append(escapeLiteral(format)).append("')");
		sqlBuilder.append(")");
	}

	@Override
	protected void setOtherDefaultValue(StringBuilder sqlBuilder, String defaultValue) {
		sqlBuilder.append(" DEFAULT (");
		// Writes the escaped default as a quoted string; the trailing space keeps any following
		// clause apart.
		sqlBuilder.append("'");
		sqlBuilder.append(escapeLiteral(defaultValue));
		sqlBuilder.append("'");
		sqlBuilder.append(") ");
	}
	
	public void dropTable(String tableName) throws SQLException {
		StringBuilder dropSql = new StringBuilder();
		// Existence is checked in the schema of the current data source, looked up by its alias,
		// and the name is lower-cased to match how PostgreSQL stores unquoted names.
		String schema = DbUtil.getDBSchemaByAlias(DbContextHolder.getDataSource());
		// Query to check if the table exists in the current schema
		dropSql.append("select count(*) from information_schema.tables ");
		dropSql.append("where ");
		dropSql.append(" table_schema = '"); 
		dropSql.append(escapeLiteral(schema));
		dropSql.append("' ");
		dropSql.append(" and ");
		dropSql.append(" table_name = lower('").append(escapeLiteral(tableName)).append("')");
		
		int rtn = this.queryForObject(dropSql.toString(), Integer.class).intValue();
		if (rtn <= 0) { // 该表不存在, 不能删除
			return;
		}
		
		String sql = "drop table " + tableName;
		this.execute(sql);
	}

	public void updateTableComment(String tableName, String comment) throws SQLException {
		StringBuilder sb = new StringBuilder();
		// The comment is escaped so a quote inside it cannot end the literal early.
		sb.append("COMMENT ON TABLE ").append(tableName).append(" IS '").append(escapeLiteral(comment)).append("'");
		this.execute(sb.toString());
	}

	public void addColumn(String tableName, Column column) throws SQLException {
		List<String> sqls = this.getAddColumnSql(tableName, column);
		this.batchUpdate(sqls.toArray(new String[sqls.size()]));
	}
	
	@Override
	public void addColumnBatch(String tableName, List<Column> columns) throws SQLException {
		// Collects each column's ADD and COMMENT statements in list order and sends them all as a
		// single batch.
		List<String> sqls = new ArrayList<String>();
		for (Column column : columns) {
			sqls.addAll(getAddColumnSql(tableName, column));
		}
		this.batchUpdate(sqls.toArray(new String[sqls.size()]));
	}
	
	private List<String> getAddColumnSql(String tableName, Column column) {
		List<String> sqls = new ArrayList<String>();
		
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("ALTER TABLE ").append(tableName);
		// 添加
		sqlBuilder.append(" ADD ");
		
		sqlBuilder.append(column.getName()).append(" ");
		sqlBuilder.append(this.getTableMeta().getColumnType(column));
		this.setDefaultValue(column, sqlBuilder);
		// NOT NULL is appended after the inherited default clause only when isNull is exactly "N";
		// any other value adds nothing here.
		if("N".equals(column.getIsNull())) {
			sqlBuilder.append(" NOT NULL ");
		}
		sqlBuilder.append("\n");
		sqls.add(sqlBuilder.toString());

		// 支持注释
		if (StringUtil.isNotEmpty(column.getComment())) {
			sqls.add("COMMENT ON COLUMN " + tableName + "." + column.getName() + " IS '" + escapeLiteral(column.getComment()) + "'");
		}
		
		return sqls;
	}
	
	public void updateColumn(String tableName, String columnName, Column column) throws SQLException {
		List<String> sqls = getUpdateColumnSql(tableName, columnName, column);
		this.batchUpdate(sqls.toArray(new String[sqls.size()]));
	}

	@Override
	public void updateColumnBatch(String tableName, List<String> columnNames, List<Column> columns) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		int i = 0;
		for (Column column : columns) {
			sqls.addAll(getUpdateColumnSql(tableName, columnNames.get(i++), column));
		}
		this.batchUpdate(sqls.toArray(new String[sqls.size()]));
	}
	
	/**
	 * For a column renamed from A to B with default x the list is RENAME COLUMN A TO B, ALTER B
	 * TYPE ..., ALTER B SET DEFAULT 'x', then the comment if there is one.
	 */
	private List<String> getUpdateColumnSql(String tableName, String columnName, Column column) {
		List<String> sqls = new ArrayList<String>();
		// ALTER TABLE aaa RENAME COLUMN dd TO ff;
		if(!columnName.equalsIgnoreCase(column.getName())) {
			StringBuffer modifyName = new StringBuffer("ALTER TABLE ").append(tableName);
			modifyName.append(" RENAME COLUMN ").append(columnName).append(" TO ").append(column.getName()); 
			sqls.add(modifyName.toString());
		}
		// 修改字段类型
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("ALTER TABLE ").append(tableName);
		// 修改
		sqlBuilder.append(" ALTER ").append(column.getName()).append(" TYPE ");
		// ALTER ... TYPE takes only a type, so every "NULL" substring is removed from the column
		// type text; nullability is handled by the next statement.
		sqlBuilder.append(this.getTableMeta().getColumnType(column).replace("NULL", ""));
		sqls.add(sqlBuilder.toString());
		
		// 设置默认值。
		StringBuilder defaultBuilder = new StringBuilder();
		defaultBuilder.append("ALTER TABLE ").append(tableName);
		// 修改
		defaultBuilder.append(" ALTER ").append(column.getName());
		// A non-empty default is always written as a quoted string, whatever the column type, e.g.
		// a'b gives SET DEFAULT 'a''b'.
		if(StringUtil.isNotEmpty(column.getDefaultValue())) {
			defaultBuilder.append(" SET DEFAULT '").append(escapeLiteral(column.getDefaultValue())).append("' ");			
		} else {
			// Without a default, isNull "N" drops the default and, except for number, date and
			// int, also sets NOT NULL in the same statement. getColumnType must be non-null here,
			// or equals throws NullPointerException.
			if("N".equals(column.getIsNull())) {
				// 对于numeric、int和date类型，需要处理为删除默认值
				if (!column.getColumnType().equals("number") && !column.getColumnType().equals("date") && !column.getColumnType().equals("int")) {
					defaultBuilder.append(" DROP DEFAULT, ALTER ").append(column.getName()).append(" SET NOT NULL ");
				} else {
					defaultBuilder.append(" DROP DEFAULT ");
				}
			} else {
				// 对于numeric和date类型，需要处理为删除默认值
				if (!column.getColumnType().equals("number") && !column.getColumnType().equals("date")) {
					// For a nullable or unflagged column, number and date drop the default while
					// every other type, int included, gets SET DEFAULT NULL.
					defaultBuilder.append(" SET DEFAULT NULL ");
				} else {
					defaultBuilder.append(" DROP DEFAULT ");
				}
			}
		}
		// The default statement is always queued, even when the default itself is unchanged.
		sqls.add(defaultBuilder.toString());
		
		// 支持注释
		if (StringUtil.isNotEmpty(column.getComment())) {
			sqls.add("COMMENT ON COLUMN " + tableName + "." + column.getName() + " IS '" + escapeLiteral(column.getComment()) + "'");
		}
		return sqls;
	}

	public void addForeignKey(String pkTableName, String fkTableName, String pkField, String fkField) {
		// Removes the first W_ in any letter case wherever it occurs, e.g. W_ORDER_ITEM yields the
		// constraint fk_ORDER_ITEM.
		String shortTableName = fkTableName.replaceFirst("(?im)W_", "");
		String sql = " ALTER TABLE " + fkTableName + " ADD CONSTRAINT fk_" + shortTableName + " FOREIGN KEY (" + fkField + ") REFERENCES " + pkTableName + " (" + pkField + ") ON DELETE CASCADE";
		this.execute(sql);
	}
	
	public void dropForeignKey(String tableName, String keyName) {
		String sql = "ALTER   TABLE   " + tableName + "   DROP   CONSTRAINT  " + keyName;
		this.execute(sql);
	}

	private static String escapeLiteral(String value) {
		// Doubles each single quote so the text fits inside a SQL string literal, e.g. it's
		// becomes it''s; null passes through.
		return value == null ? null : value.replace("'", "''");
	}
}

/*
 * Generates Oracle DDL text for creating and dropping tables, adding and changing columns, table
 * and column comments and foreign keys, and runs it through the inherited batchUpdate, execute and
 * queryForObject methods. Column definitions pass through setDefaultValue, which picks one of the
 * three typed default writers and then appends a NULL or NOT NULL clause. Comment statements are
 * always queued after the statement that creates or alters their object. Every single-quoted
 * literal goes through escapeLiteral first.
 */
package com.lc.ibps.base.db.table.impl.oracle;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Oracle表操作实现类。
 * 
 */
public class OracleTableOperator extends BaseTableOperator {

	/**
	 * Builds one CREATE TABLE statement and queues the table and column comments behind it, since
	 * COMMENT ON needs the table to exist. For columns ID (key) and NAME the text becomes "CREATE
	 * TABLE T (\n    ID    type ,    NAME    type ...,    CONSTRAINT PK_T PRIMARY KEY (ID)\n)".
	 */
	public void createTable(Table table) throws SQLException {
		List<Column> columnList = table.getColumnList();
		StringBuilder sqlBuilder = new StringBuilder();
		String pkColumn = null;
		List<String> sqls = new ArrayList<String>();
		List<String> partSqls = new ArrayList<String>();
		if (table.getComment() != null && table.getComment().length() > 0) {
			String commentSql = "COMMENT ON TABLE " + table.getName() + " IS '" + escapeLiteral(table.getComment()) + "'\n";
			partSqls.add(commentSql);
		}
		sqlBuilder.append("CREATE TABLE ").append(table.getName()).append(" (\n");
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			sqlBuilder.append("    ").append(column.getName()).append("    ");
			sqlBuilder.append(this.getTableMeta().getColumnType(column));
			sqlBuilder.append(" ");
			// Key columns get no default or NULL clause, and several key columns are joined into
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
			// Every column ends with a comma, which either separates it from the constraint clause
			// below or is trimmed when there is no key.
			sqlBuilder.append(",");
		}
		if (pkColumn != null) {
			sqlBuilder.append("    CONSTRAINT PK_").append(table.getName()).append(" PRIMARY KEY (").append(pkColumn).append(")");
		} else {
			// Drops the last comma; with an empty column list this removes the newline after the
			// opening parenthesis instead.
			sqlBuilder.setLength(sqlBuilder.length() - 1);
		}
		sqlBuilder.append("\n)");
		sqls.add(sqlBuilder.toString());
		sqls.addAll(partSqls);
		// CREATE TABLE is first in the batch so the COMMENT ON statements that follow find the
		// table.
		this.batchUpdate(sqls.toArray(new String[sqls.size()]));

		// Runs only after the batch returns, so the table exists when createIndex is called for
		// each column flagged "Y" as foreign key.
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);
			if ("Y".equals(column.getIsFk())) {
				createIndex(column);
			}
		}
	}

	@Override
	protected void setNumberDefaultValue(StringBuilder sqlBuilder, String defaultValue) {
		// Writes the value as given, unquoted, e.g. 0 gives " DEFAULT (0)".
		sqlBuilder.append(" DEFAULT (");
		sqlBuilder.append(defaultValue);
		sqlBuilder.append(")");
	}

	@Override
	protected void setDateDefaultValue(StringBuilder sqlBuilder, String defaultValue, String format, boolean quotes) {
		// Wraps the default in TO_DATE with the column's format as the second argument, both
		// escaped.
		sqlBuilder.append(" DEFAULT (");
		sqlBuilder.append("TO_DATE('").append(escapeLiteral(defaultValue)).append("','").append(escapeLiteral(format)).append("')");
		sqlBuilder.append(")");
	}

	@Override
	protected void setOtherDefaultValue(StringBuilder sqlBuilder, String defaultValue) {
		sqlBuilder.append(" DEFAULT (");
		// Writes the escaped default as a quoted string; the trailing space keeps the following
		// NULL clause apart.
		sqlBuilder.append("'");
		sqlBuilder.append(escapeLiteral(defaultValue));
		sqlBuilder.append("'");
		sqlBuilder.append(") ");
	}

	public void dropTable(String tableName) throws SQLException {
		// Counts objects of that name in the user's own schema, upper-casing the name to match how
		// Oracle stores unquoted names. A zero count returns without error, so dropping a missing
		// table does nothing.
		String selSql = "select count(*) amount from user_objects where object_name = upper('" + escapeLiteral(tableName) + "')";
		int rtn = this.queryForObject(selSql, Integer.class).intValue();
		if (rtn <= 0) {
			return;
		}
		String sql = "drop table " + tableName;
		this.execute(sql);
	}

	public void updateTableComment(String tableName, String comment) throws SQLException {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("COMMENT ON TABLE ").append(tableName).append(" IS '").append(escapeLiteral(comment)).append("'\n");
		this.execute(sqlBuilder.toString());
	}

	public void addColumn(String tableName, Column column) throws SQLException {
		// The ADD statement and its optional comment run together in one batch.
		List<String> sqls = getAddColumnSql(tableName, column);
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
		// Unlike createTable there is no key check here, so every added column gets a default and
		// NULL clause.
		setDefaultValue(column, sqlBuilder);
		sqlBuilder.append("\n");
		sqls.add(sqlBuilder.toString());

		if (StringUtil.isNotEmpty(column.getComment())) {
			String commentSql = "COMMENT ON COLUMN " + tableName + "." + column.getName() + " IS '" + escapeLiteral(column.getComment()) + "'";
			sqls.add(commentSql);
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
			// columnNames pairs with columns by position and needs at least as many entries, or
			// get throws IndexOutOfBoundsException.
			sqls.addAll(getUpdateColumnSql(tableName, columnNames.get(i++), column));
		}
		this.batchUpdate(sqls.toArray(new String[sqls.size()]));
	}

	private List<String> getUpdateColumnSql(String tableName, String columnName, Column column) {
		List<String> sqls = new ArrayList<String>();
		// The rename is queued first so the MODIFY and COMMENT statements below can use the new
		// name; a change only in letter case is not treated as a rename.
		if (!columnName.equalsIgnoreCase(column.getName())) {
			StringBuffer modifyName = new StringBuffer("ALTER TABLE ").append(tableName);
			modifyName.append(" RENAME COLUMN ").append(columnName).append(" TO ").append(column.getName());
			sqls.add(modifyName.toString());
		}
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("ALTER TABLE ").append(tableName);

		// 修改
		sqlBuilder.append(" MODIFY(").append(column.getName()).append(" ");
		sqlBuilder.append(this.getTableMeta().getColumnType(column));
		// Default and NULL clause are written only when isPk is exactly "N"; a key column or a
		// null flag leaves both untouched.
		if ("N".equals(column.getIsPk())) {
			setDefaultValue(column, sqlBuilder);
		}
		sqlBuilder.append(")");
		sqls.add(sqlBuilder.toString());

		if (StringUtil.isNotEmpty(column.getComment())) {
			String commentSql = "COMMENT ON COLUMN " + tableName + "." + column.getName() + " IS'" + escapeLiteral(column.getComment()) + "'";
			sqls.add(commentSql);
		}
		return sqls;
	}

	@Override
	protected void setDefaultValue(Column column, StringBuilder sqlBuilder) {
		String columnName = column.getName();
		String defaultValue = column.getDefaultValue();
		LoggerFactory.getLogger(this.getClass()).debug("column {} is null {} default value is \"{}\" format value is \"{}\".", columnName, column.getIsNull(), defaultValue, column.getFormat());
		// A blank default goes to handlerException; otherwise columnType picks the writer: number
		// and int unquoted, date and datetime through TO_DATE, anything else as a quoted string.
		if (StringUtil.isBlank(defaultValue)) {
			this.handlerException(column, sqlBuilder);
		} else if ("number".equals(column.getColumnType()) || "int".equals(column.getColumnType())) {
			this.setNumberDefaultValue(sqlBuilder, defaultValue);
		} else if ("date".equals(column.getColumnType()) || "datetime".equals(column.getColumnType())) {
			this.setDateDefaultValue(sqlBuilder, defaultValue, column.getFormat(), true);
		} else {
			this.setOtherDefaultValue(sqlBuilder, defaultValue);
		}

		// With isUpdateNull set, only "N" gives NOT NULL and anything else, null included, gives
		// NULL. Without it the rule flips: only "Y" in any case gives NULL, and a null flag gives
		// NOT NULL.
		if (column.isUpdateNull()) {
			if ("N".equals(column.getIsNull())) {
				sqlBuilder.append(" NOT NULL ");
			} else {
				sqlBuilder.append(" NULL ");
			}
		} else if ("Y".equalsIgnoreCase(column.getIsNull())) {
			sqlBuilder.append(" NULL ");
		} else {
			sqlBuilder.append(" NOT NULL ");
		}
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

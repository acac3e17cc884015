/*
 * Turns Table and Column models into H2 DDL and runs each statement through the inherited execute,
 * with column types supplied by getTableMeta(). createTable sends one CREATE TABLE, then the table
 * and column COMMENT ON statements, then an index for each foreign-key column. Column changes and
 * comments go out as separate ALTER and COMMENT statements. Text placed inside quoted literals
 * passes through escapeLiteral, while table and column names are inserted as given.
 */
package com.lc.ibps.base.db.table.impl.h2;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 对应表结构（非视图）操作的具体处理。
 */
public class H2TableOperator extends BaseTableOperator {

	public void createTable(Table model) throws SQLException {

		List<Column> columnList = model.getColumnList();
		StringBuilder createSql = new StringBuilder();
		String pkColumn = null;
		// Column comments are held back because COMMENT ON COLUMN needs the table to exist; they
		// run only after the CREATE TABLE has executed.
		List<String> columnCommentList = new ArrayList<String>();
		createSql.append("CREATE TABLE ").append(model.getName()).append(" (\n");
		for (int i = 0; i < columnList.size(); i++) {
			Column column = columnList.get(i);

			createSql.append("    ");
			createSql.append(column.getName()).append("    ");

			createSql.append(getTableMeta().getColumnType(column));

			createSql.append(" ");

			// Primary-key names are joined with commas, so ID followed by TENANT_ID gives the
			// composite key ID,TENANT_ID.
			if ("Y".equals(column.getIsPk())) {
				if (pkColumn == null)
					pkColumn = column.getName();
				else {
					pkColumn += "," + column.getName();
				}
			}

			String defVal = getDefaultValueSQL(column);

			if (StringUtil.isNotEmpty(defVal)) {
				createSql.append(defVal);
			}

			// Key columns are forced NOT NULL even when isNull is not N.
			if ("N".equals(column.getIsNull()) || "Y".equals(column.getIsPk())) {
				createSql.append(" NOT NULL ");
			}

			if (column.getComment() != null && column.getComment().length() > 0) {
				columnCommentList.add("COMMENT ON COLUMN " + model.getName() + "." + column.getName() + " IS '" + escapeLiteral(column.getComment()) + "'\n");
			}

			createSql.append(",");
		}

		// Each column left a trailing comma: the key constraint follows it, or, when there is no
		// key, the final comma is cut off.
		if (pkColumn != null)
			createSql.append("    CONSTRAINT PK_").append(model.getName()).append(" PRIMARY KEY (").append(pkColumn).append(")");
		else
			createSql.setLength(createSql.length() - 1);
		createSql.append("\n)");
		execute(createSql.toString());

		if (model.getComment() != null && model.getComment().length() > 0) {
			execute("COMMENT ON TABLE " + model.getName() + " IS '" + escapeLiteral(model.getComment()) + "'\n");
		}

		for (String columnComment : columnCommentList) {
			execute(columnComment);
		}

		// 创建外键索引。
		for (Column column : columnList) {
			if ("Y".equals(column.getIsFk())) {
				createIndex(column);
			}
		}
	}

	public void dropTable(String tableName) throws SQLException {
		// Counts matching tables in the current schema, upper-casing the name so an unquoted table
		// still matches; dropping an absent table does nothing.
		String selSql = "SELECT COUNT(*) AMOUNT FROM INFORMATION_SCHEMA.TABLES  WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_NAME = UPPER('" + escapeLiteral(tableName) + "')";
		int rtn = queryForObject(selSql, Integer.class).intValue();
		if (rtn > 0) {
			String sql = "DROP TABLE " + tableName;
			execute(sql);
		}
	}

	public void updateTableComment(String tableName, String comment)
			throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("COMMENT ON TABLE ");
		sb.append(tableName);
		sb.append(" IS '");
		sb.append(escapeLiteral(comment));
		sb.append("'\n");
		execute(sb.toString());
	}

	public void addColumn(String tableName, Column column) throws SQLException {

		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ").append(tableName);
		sb.append(" ADD ");
		sb.append(column.getName()).append(" ");

		sb.append(getTableMeta().getColumnType(column));

		String defVal = getDefaultValueSQL(column);

		if (StringUtil.isNotEmpty(defVal)) {
			sb.append(defVal);
		}

		sb.append("\n");
		execute(sb.toString());

		if ((column.getComment() != null) && (column.getComment().length() > 0)) {
			execute("COMMENT ON COLUMN " + tableName + "." + column.getName() + " IS '" + escapeLiteral(column.getComment()) + "'");
		}
	}

	public void updateColumn(String tableName, String columnName, Column column) throws SQLException {

		// The rename runs first because the ALTER COLUMN below addresses the column by its new
		// name.
		if (!columnName.equals(column.getName())) {
			StringBuffer modifyName = new StringBuffer("ALTER TABLE ").append(tableName);
			modifyName.append(" ALTER COLUMN ").append(columnName).append(" RENAME TO ").append(column.getName());

			execute(modifyName.toString());
		}

		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ").append(tableName);
		sb.append(" ALTER COLUMN ").append(column.getName()).append(" ");
		sb.append(getTableMeta().getColumnType(column));

		// Only an isNull of N adds NOT NULL here, and the default value is not restated.
		if ("N".equals(column.getIsNull())) {
			sb.append(" NOT NULL ");
		}
		execute(sb.toString());

		if ((column.getComment() != null) && (column.getComment().length() > 0))
			execute("COMMENT ON COLUMN " + tableName + "." + column.getName() + " IS'" + escapeLiteral(column.getComment()) + "'");
	}

	public void addForeignKey(String pkTableName, String fkTableName,
			String pkField, String fkField) {
		// Strips the first W_ from the child table name, ignoring case, so W_ORDER_ITEM yields
		// constraint FK_ORDER_ITEM; ON DELETE CASCADE removes child rows along with their parent.
		String shortTableName = fkTableName.replaceFirst("(?im)W_", "");
		String sql = " ALTER TABLE " + fkTableName + " ADD CONSTRAINT FK_" + shortTableName + " FOREIGN KEY (" + fkField + ") REFERENCES " + pkTableName + " (" + pkField + ") ON DELETE CASCADE";
		execute(sql);
	}

	public void dropForeignKey(String tableName, String keyName) {
		String sql = "ALTER   TABLE   " + tableName + "   DROP   CONSTRAINT  " + keyName;
		execute(sql);
	}

	/**
	 * Returns an empty string when there is no default, and callers skip it. Varchar and clob
	 * defaults are quoted and escaped, while every other type is appended unquoted, so a varchar
	 * default of O'Neil becomes DEFAULT 'O''Neil' with surrounding spaces.
	 */
	private String getDefaultValueSQL(Column cm) {
		StringBuilder sql = new StringBuilder();
		if (StringUtil.isNotEmpty(cm.getDefaultValue())) {
			sql.append(" DEFAULT ");
			if ("int".equalsIgnoreCase(cm.getColumnType()))
				sql.append(cm.getDefaultValue());
			else if ("number".equalsIgnoreCase(cm.getColumnType())) {
				sql.append(cm.getDefaultValue());
			} else if ("varchar".equalsIgnoreCase(cm.getColumnType())) {
				sql.append(" '");
				sql.append(escapeLiteral(cm.getDefaultValue()));
				sql.append("' ");
			} else if ("clob".equalsIgnoreCase(cm.getColumnType())) {
				sql.append(" '");
				sql.append(escapeLiteral(cm.getDefaultValue()));
				sql.append("' ");
			} else if ("date".equalsIgnoreCase(cm.getColumnType())) {
				sql.append(cm.getDefaultValue());
			} else {
				sql.append(cm.getDefaultValue());
			}
			sql.append(" ");
		}

		return sql.toString();
	}

	/**
	 * Doubles single quotes so the value stays inside a SQL string literal; null passes through as
	 * null.
	 */
	private String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

/*
 * Turns a database type key into a new database-specific helper: a table operator, table metadata
 * reader, index operator, view operator or SQL dialect. Each of the five static methods runs the
 * same chain of exact string comparisons over eight databases (nine accepted strings, since SQL
 * Server has two). A key that works in one method works in all of them, so adding a database means
 * adding a branch to every method. Calls share no state except the message text, and every
 * successful call builds a fresh object. Unknown keys end in a checked Exception carrying
 * EXCEPTION_MSG.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.mybatis.dialect.DB2Dialect;
import com.lc.ibps.base.db.mybatis.dialect.DmDialect;
import com.lc.ibps.base.db.mybatis.dialect.H2Dialect;
import com.lc.ibps.base.db.mybatis.dialect.KingbaseDialect;
import com.lc.ibps.base.db.mybatis.dialect.MySQLDialect;
import com.lc.ibps.base.db.mybatis.dialect.OracleDialect;
import com.lc.ibps.base.db.mybatis.dialect.PostgreSQLDialect;
import com.lc.ibps.base.db.mybatis.dialect.SQLServer2005Dialect;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.impl.db2.DB2IndexOperator;
import com.lc.ibps.base.db.table.impl.db2.DB2TableMeta;
import com.lc.ibps.base.db.table.impl.db2.DB2TableOperator;
import com.lc.ibps.base.db.table.impl.db2.DB2ViewOperator;
import com.lc.ibps.base.db.table.impl.dm.DmIndexOperator;
import com.lc.ibps.base.db.table.impl.dm.DmTableMeta;
import com.lc.ibps.base.db.table.impl.dm.DmTableOperator;
import com.lc.ibps.base.db.table.impl.dm.DmViewOperator;
import com.lc.ibps.base.db.table.impl.h2.H2IndexOperator;
import com.lc.ibps.base.db.table.impl.h2.H2TableMeta;
import com.lc.ibps.base.db.table.impl.h2.H2TableOperator;
import com.lc.ibps.base.db.table.impl.h2.H2ViewOperator;
import com.lc.ibps.base.db.table.impl.kingbase.KingbaseIndexOperator;
import com.lc.ibps.base.db.table.impl.kingbase.KingbaseTableMeta;
import com.lc.ibps.base.db.table.impl.kingbase.KingbaseTableOperator;
import com.lc.ibps.base.db.table.impl.kingbase.KingbaseViewOperator;
import com.lc.ibps.base.db.table.impl.mysql.MySQLIndexOperator;
import com.lc.ibps.base.db.table.impl.mysql.MySQLTableMeta;
import com.lc.ibps.base.db.table.impl.mysql.MySQLTableOperator;
import com.lc.ibps.base.db.table.impl.mysql.MySQLViewOperator;
import com.lc.ibps.base.db.table.impl.oracle.OracleIndexOperator;
import com.lc.ibps.base.db.table.impl.oracle.OracleTableMeta;
import com.lc.ibps.base.db.table.impl.oracle.OracleTableOperator;
import com.lc.ibps.base.db.table.impl.oracle.OracleViewOperator;
import com.lc.ibps.base.db.table.impl.postgre.PostgreIndexOperator;
import com.lc.ibps.base.db.table.impl.postgre.PostgreTableMeta;
import com.lc.ibps.base.db.table.impl.postgre.PostgreTableOperator;
import com.lc.ibps.base.db.table.impl.postgre.PostgreViewOperator;
import com.lc.ibps.base.db.table.impl.sqlserver.SQLServerIndexOperator;
import com.lc.ibps.base.db.table.impl.sqlserver.SQLServerTableMeta;
import com.lc.ibps.base.db.table.impl.sqlserver.SQLServerTableOperator;
import com.lc.ibps.base.db.table.impl.sqlserver.SQLServerViewOperator;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.IViewOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;

/**
 * <pre>
 * 描述：数据库操作工厂类
 * </pre>
 */
public class DatabaseFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(DatabaseFactory.class);

	/**
	 * 异常提示信息
	 */
	public static String EXCEPTION_MSG = "没有设置合适的数据库类型";

	/**
	 * 获取表操作类
	 * 
	 * @param dbType
	 * @return
	 * @throws Exception
	 */
	@Bean
	public static ITableOperator getTableOperator(String dbType) throws Exception {
		// Starts as null, but every path either assigns it or throws, so the method never returns
		// null.
		ITableOperator tableOperator = null;
		// The literal comes first in each comparison, so a null dbType matches no branch and
		// reaches the final else, throwing instead of causing a NullPointerException. Matching is
		// exact and case-sensitive, so "Oracle" or " mysql" with a leading space also throws.
		if ("oracle".equals(dbType)) {
			tableOperator = new OracleTableOperator();
		} else if ("mysql".equals(dbType)) {
			tableOperator = new MySQLTableOperator();
		} else if ("mssql".equals(dbType) || "microsoft sql server".equals(dbType)) {
			// Two spellings select SQL Server here and in every other method, so callers may pass
			// either "mssql" or "microsoft sql server".
			tableOperator = new SQLServerTableOperator();
		} else if ("db2".equals(dbType)) {
			tableOperator = new DB2TableOperator();
		} else if ("h2".equals(dbType)) {
			tableOperator = new H2TableOperator();
		} else if ("dm".equals(dbType)) {
			tableOperator = new DmTableOperator();
		}else if ("kingbase".equals(dbType)) {
			tableOperator = new KingbaseTableOperator();
		}else if ("postgres".equals(dbType)) {
			tableOperator = new PostgreTableOperator();
		}else {
			// A plain checked Exception with the shared message, so the text alone does not say
			// which of the five lookups failed.
			throw new Exception(EXCEPTION_MSG);
		}
		
		// Nothing is cached, so two calls with the same key return two distinct operator
		// instances.
		return tableOperator;
	}

	/**
	 * 根据数据库类型获取表结构实例
	 * 
	 * @param dbType
	 * @return
	 * @throws Exception
	 */
	@Bean
	public static BaseTableMeta getTableMetaByDbType(String dbType) throws Exception {
		// Uses the same keys in the same order as getTableOperator, so a type accepted there is
		// accepted here.
		BaseTableMeta meta = null;
		if ("oracle".equals(dbType)) {
			meta = new OracleTableMeta();
		} else if ("mysql".equals(dbType)) {
			meta = new MySQLTableMeta();
		} else if ("mssql".equals(dbType) || "microsoft sql server".equals(dbType)) {
			meta = new SQLServerTableMeta();
		} else if ("db2".equals(dbType)) {
			meta = new DB2TableMeta();
		} else if ("h2".equals(dbType)) {
			meta = new H2TableMeta();
		} else if ("dm".equals(dbType)) {
			meta = new DmTableMeta();
		}else if ("kingbase".equals(dbType)) {
			meta = new KingbaseTableMeta();
		}else if ("postgres".equals(dbType)) {
			// Only the exact key "postgres" reaches this branch; for example, "postgresql" falls
			// through to the exception below.
			meta = new PostgreTableMeta();
		}else {
			// Same failure as the other lookups, for example for "sqlite" or an empty string.
			throw new Exception(EXCEPTION_MSG);
		}
		
		return meta;
	}

	/**
	 * 获取索引操作类
	 * 
	 * @param dbType
	 * @return
	 * @throws Exception
	 */
	@Bean
	public static IIndexOperator getIndexOperator(String dbType) throws Exception {
		// Follows the same null-or-throw pattern as the other lookups, so a returned index
		// operator is never null.
		IIndexOperator indexOperator = null;

		if ("oracle".equals(dbType)) {
			indexOperator = new OracleIndexOperator();
		} else if ("mysql".equals(dbType)) {
			indexOperator = new MySQLIndexOperator();
		} else if ("mssql".equals(dbType) || "microsoft sql server".equals(dbType)) {
			// The SQL Server pair is matched here too, so both spellings give the same index
			// operator type.
			indexOperator = new SQLServerIndexOperator();
		} else if ("db2".equals(dbType)) {
			indexOperator = new DB2IndexOperator();
		} else if ("h2".equals(dbType)) {
			indexOperator = new H2IndexOperator();
		} else if ("dm".equals(dbType)) {
			indexOperator = new DmIndexOperator();
		}else if ("kingbase".equals(dbType)) {
			indexOperator = new KingbaseIndexOperator();
		}else if ("postgres".equals(dbType)) {
			indexOperator = new PostgreIndexOperator();
		}else {
			throw new Exception(EXCEPTION_MSG);
		}

		// A new index operator is created on each call.
		return indexOperator;
	}

	/**
	 * 获取视图操作类
	 * 
	 * @param dbType
	 * @return
	 * @throws Exception
	 */
	@Bean
	public static IViewOperator getViewOperator(String dbType) throws Exception {
		// The view operator lookup uses the same key chain, so it fails for exactly the keys the
		// other lookups reject.
		IViewOperator view = null;
		if ("oracle".equals(dbType)) {
			view = new OracleViewOperator();
		} else if ("mysql".equals(dbType)) {
			view = new MySQLViewOperator();
		} else if ("mssql".equals(dbType) || "microsoft sql server".equals(dbType)) {
			view = new SQLServerViewOperator();
		} else if ("db2".equals(dbType)) {
			view = new DB2ViewOperator();
		} else if ("h2".equals(dbType)) {
			view = new H2ViewOperator();
		} else if ("dm".equals(dbType)) {
			view = new DmViewOperator();
		}else if ("kingbase".equals(dbType)) {
			view = new KingbaseViewOperator();
		}else if ("postgres".equals(dbType)) {
			view = new PostgreViewOperator();
		}else {
			// Unmatched keys, including null, end here with the shared message.
			throw new Exception(EXCEPTION_MSG);
		}
		
		// Each call returns a new view operator instance.
		return view;
	}

	/**
	 * 获取数据库的方言
	 * 
	 * @param dbType
	 * @return
	 * @throws Exception
	 */
	@Bean
	public static Dialect getDialect(String dbType) throws Exception {
		// Rejects a null or empty key before the chain runs. The chain would throw the same
		// message for these too, so only the point of failure changes, not the outcome.
		if (StringUtil.isEmpty(dbType)) {
			throw new Exception(EXCEPTION_MSG);
		}
		// Any unmatched value throws, so a returned dialect is never null.
		Dialect dialect = null;
		if ("oracle".equals(dbType)) {
			dialect = new OracleDialect();
		} else if ("mysql".equals(dbType)) {
			dialect = new MySQLDialect();
		} else if ("mssql".equals(dbType) || "microsoft sql server".equals(dbType)) {
			// Both SQL Server spellings map to the 2005 dialect class, the only SQL Server dialect
			// chosen here.
			dialect = new SQLServer2005Dialect();
		} else if ("db2".equals(dbType)) {
			dialect = new DB2Dialect();
		} else if ("h2".equals(dbType)) {
			dialect = new H2Dialect();
		} else if ("dm".equals(dbType)) {
			dialect = new DmDialect();
		} else if ("kingbase".equals(dbType)) {
			// The kingbase key gets its own dialect class here, as it gets its own operator and
			// meta classes in the other methods.
			dialect = new KingbaseDialect();
		}else if ("postgres".equals(dbType)) {
			dialect = new PostgreSQLDialect();
		}else {
			throw new Exception(EXCEPTION_MSG);
		}
		
		// A new dialect object is built for every call, even for the same key.
		return dialect;
	}

}

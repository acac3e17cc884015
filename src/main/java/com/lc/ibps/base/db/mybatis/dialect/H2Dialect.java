package com.lc.ibps.base.db.mybatis.dialect;

/**
 * H2 accepts PostgreSQL's " limit ? offset ?" form, so paging and the {{pageSqlStart}} /
 * {{pageSqlEnd}} markers are handled as PostgreSQLDialect does.
 */
public class H2Dialect extends PostgreSQLDialect {

}

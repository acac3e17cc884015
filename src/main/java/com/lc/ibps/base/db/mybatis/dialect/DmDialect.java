/*
 * Pages queries exactly as OracleDialect does, adding nothing of its own.
 */
package com.lc.ibps.base.db.mybatis.dialect;

public class DmDialect extends OracleDialect {

}

/*
 * Inherits all Oracle rownum paging unchanged; the class body is empty.
 */
package com.lc.ibps.base.db.mybatis.dialect;

public class KingbaseDialect extends OracleDialect{

}

package com.lc.ibps.base.db.tenant.spi;

import com.lc.ibps.base.db.model.OperatorParamter;

/**
 * 租户SPI：按租户给出schema与改写后的sql
 */
public interface SpiTenantService {

	/**
	 * 是否是当前接口的默认实现
	 */
	boolean isDefault();

	/**
	 * 租户对应的数据源类型
	 */
	String getDbType();

	/**
	 * 租户id对应的schema名
	 */
	String getSchema(String tenantId, OperatorParamter... paramters);

	/**
	 * 租户id与服务提供者对应的schema名
	 */
	String getSchemaName(String tenantId, String providerId, OperatorParamter... paramters);

	/**
	 * 按租户id改写DDL语句
	 */
	String getSchemaDdlSqlByTenantId(String tenantId, String providerId, String sql, OperatorParamter... paramters);

	/**
	 * 按租户id改写DML语句
	 */
	String getSchemaDmlSqlByTenantId(String tenantId, String providerId, String sql, OperatorParamter... paramters);

	/**
	 * 按租户名改写DDL语句
	 */
	String getSchemaDdlSqlByTenantName(String tenantName, String sourceSql, OperatorParamter... paramters);

	/**
	 * 按租户名改写DML语句
	 */
	String getSchemaDmlSqlByTenantName(String tenantName, String sourceSql, OperatorParamter... paramters);
}

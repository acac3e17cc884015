package com.lc.ibps.base.db.tenant.spi.impl;

import com.lc.ibps.base.db.model.OperatorParamter;
import com.lc.ibps.base.db.tenant.spi.SpiTenantService;

/**
 * 
 * <pre>
 * 描述：获取租户SPI默认实现
 * </pre>
 */
public class DefaultSpiTenantService implements SpiTenantService{

	/**
	 * 是否是当前接口的默认实现
	 */
	@Override
	public boolean isDefault() {
		// Always true, so SpiTenantUtil.loadDefault can pick this class when no other registered
		// implementation that reports itself as default comes earlier in loader order.
		return true;
	}

	/**
	 * 租户对应的数据源类型
	 */
	@Override
	public String getDbType() {
		return "";
	}

	/**
	 * 获得租户id对应的schema名
	 */
	@Override
	public String getSchema(String tenantId, OperatorParamter... paramters) {
		return "";
	}
	
	/**
	 * 获得租户id对应的schema名
	 */
	@Override
	public String getSchemaName(String tenantId, String providerId, OperatorParamter... paramters) {
		return "";
	}

	/**
	 * 根据租户Id获取对应的表结构DDL的sql script
	 * 
	 * @param tenantId
	 * @should sql为空时，直接返回sql
	 * @return sql
	 */
	@Override
	public String getSchemaDdlSqlByTenantId(String tenantId, String providerId, String sql, OperatorParamter... paramters) {
		// Passes the statement through unchanged, including null. With only this implementation
		// found, tenant-aware callers get back the SQL they passed in.
		return sql;
	}
	
	/**
	 * 根据租户Id获取对应的表结构DML的sql script
	 * 
	 * @param tenantId
	 * @should sql为空时，直接返回sql
	 * @return sql
	 */
	@Override
	public String getSchemaDmlSqlByTenantId(String tenantId, String providerId, String sql, OperatorParamter... paramters) {
		return sql;
	}

	/**
	 * 根据租户名获得对应的表结构DDL的sql script
	 * 
	 * @param tenantName
	 *            租户名
	 * @return 对应表结构的sql script
	 */
	@Override
	public String getSchemaDdlSqlByTenantName(String tenantName, String sourceSql, OperatorParamter... paramters) {
		return sourceSql;
	}
	
	/**
	 * 根据租户名获得对应的表结构DML的sql script
	 * 
	 * @param tenantName
	 *            租户名
	 * @return 对应表结构的sql script
	 */
	@Override
	public String getSchemaDmlSqlByTenantName(String tenantName, String sourceSql, OperatorParamter... paramters) {
		return sourceSql;
	}

}

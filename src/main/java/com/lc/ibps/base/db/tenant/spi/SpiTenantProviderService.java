package com.lc.ibps.base.db.tenant.spi;

/**
 * 租户服务提供者SPI
 */
public interface SpiTenantProviderService {

	/**
	 * 是否是当前接口的默认实现
	 */
	boolean isDefault();
}

/*
 * Provider service implementation that always reports itself as the default.
 */
package com.lc.ibps.base.db.tenant.spi.impl;

import com.lc.ibps.base.db.tenant.spi.SpiTenantProviderService;

/**
 * 租户服务提供者SPI默认实现
 */
public class DefaultSpiTenantProviderService implements SpiTenantProviderService {

	@Override
	public boolean isDefault() {
		return true;
	}
}

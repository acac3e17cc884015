package com.lc.ibps.base.db.tenant.service;

import java.util.List;
import java.util.Map;

/**
 * 租户查询服务，由应用提供 localTenantQueryService / remoteTenantQueryService
 */
public interface ITenantQueryService {

	/**
	 * 租户记录，无则为 null
	 */
	Map<String, Object> get(String id);

	/**
	 * 所有审核通过的租户
	 */
	@SuppressWarnings("rawtypes")
	List<Map> findAllPassed();
}

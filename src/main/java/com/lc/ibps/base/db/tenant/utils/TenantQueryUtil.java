/*
 * Looks up a tenant record as a map and picks which query service answers. get returns null when
 * tenancy is off or the id is "-999". It prefers the tenant held in TenantContext when its id
 * matches. Otherwise it asks the service from getQuery, and rejects a found record whose schema is
 * not marked created or is blank.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.service.ITenantQueryService;
import com.lc.ibps.base.saas.constants.TenantSchemaStatus;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TenantQueryUtil {
	/**
	 * 获得租户记录
	 * @param id
	 * @return
	 */
	public static Map<String, Object> get(String id){
		boolean tenantEnable = TenantUtil.isTenantEnabled();
		if (!tenantEnable || "-999".equals(id)) return null;
		
		//从上下文优先处理 租户信息
		Object tenant = TenantContext.getTenant();
		if (JacksonUtil.isNotEmpty(tenant)) {//无效信息不需要转换
			Map po = JacksonUtil.getDTO(JacksonUtil.toJsonString(tenant), Map.class);
			// The context tenant is used only for the same id. On this path id must be non-null.
			if (id.equals(po.get("id"))) {//id一致才以上下文信息为主
				return po;
			}
		}
		
		ITenantQueryService tenantQueryService = getQuery();
		Map<String, Object> po = tenantQueryService.get(id);
		
		//租户空间未创建时报错
		if (BeanUtils.isNotEmpty(po) && (!TenantSchemaStatus.CREATED.getValue().equals(po.get("schemaStatus"))
				|| BeanUtils.isEmpty(po.get("schema")) || StringUtil.isBlank(po.get("schema").toString()))) {
			// Only a non-empty record is checked; an empty or null result is returned unchanged.
			throw new BaseException("租户空间未创建！");
		}
		
		return po;
	}
	
	/**
	 * 获得所有已通过的租户
	 * @return
	 */
	public static List<Map> findAllPassed(){
		ITenantQueryService tenantQueryService = getQuery();
		return tenantQueryService.findAllPassed();
	}
	
	/**
	 * 获得租户查询服务
	 * @return
	 */
	private static ITenantQueryService getQuery() {
		//尝试获得远程服务
		ITenantQueryService tenantGetService = (ITenantQueryService) AppUtil.getBean("remoteTenantQueryService");
		//判断当前服务，若在本地，则直接使用本地服务
		String providerIdsStr = AppUtil.getProperty("app.tenant.local.ids", "ibps-oauthserver-provider,ibps-platform-provider");
		// Split on commas, spaces around them dropped, so "a, b" yields "b".
		String[] providerIdsArr = providerIdsStr.trim().split("\\s*,\\s*");
		// Example: " a , b " trims to "a , b" and splits into ["a", "b"].
		List<String> providerIdsList = Arrays.asList(providerIdsArr);
		//取出服务名
		String currentProviderId = AppUtil.getApplicationName();
		// Exact, case-sensitive match against the running application's name selects the local
		// bean; otherwise the remote bean stands.
		if (providerIdsList.contains(currentProviderId)) {
			tenantGetService = (ITenantQueryService) AppUtil.getBean("localTenantQueryService");
		}
		return tenantGetService;
	}
}

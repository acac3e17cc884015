package com.lc.ibps.base.saas.constants;

/**
 * 租户空间（schema）状态
 */
public enum TenantSchemaStatus {
	/** 创建中 */
	CREATING,
	/** 已创建 */
	CREATED,
	/** 创建失败 */
	FAILED;

	public String getValue() {
		return name();
	}
}

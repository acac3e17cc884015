package com.lc.ibps.base.framework.impl;

import com.lc.ibps.base.framework.ITenantContext;

/**
 * 租户上下文默认实现
 */
public class DefaultTenantContext implements ITenantContext {
}

package com.lc.ibps.base.db.model;

/**
 * 租户SQL转换的附加参数。
 */
public class OperatorParamter {
}

/*
 * Validator contract for Map data that stores and returns its validation rule.
 */
package com.lc.ibps.base.framework.validation.map;

import com.lc.ibps.base.framework.validation.Validation;

/**
 * Map数据的校验器，持有一条校验规则。
 */
public interface IMapValidator<V extends Validation> {

	V getValidation();

	void setValidation(V validation);
}

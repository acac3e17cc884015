/*
 * Validator contract that stores and returns its single validation rule.
 */
package com.lc.ibps.base.framework.validation;

/**
 * 校验器，持有一条校验规则。
 */
public interface IValidator<V extends Validation> {

	V getValidation();

	void setValidation(V validation);
}

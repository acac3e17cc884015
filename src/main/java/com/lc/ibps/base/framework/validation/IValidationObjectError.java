/*
 * Error type that exposes the validation rule it came from.
 */
package com.lc.ibps.base.framework.validation;

/**
 * 校验错误，可取回产生它的校验规则。
 */
public interface IValidationObjectError<V extends Validation> {

	V getValidation();
}

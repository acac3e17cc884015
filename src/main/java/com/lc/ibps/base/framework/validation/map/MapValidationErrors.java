package com.lc.ibps.base.framework.validation.map;

import com.lc.ibps.base.framework.validation.ValidationErrors;

/**
 * Errors collected for Map rows.
 */
public class MapValidationErrors extends ValidationErrors {
}

/*
 * Repeats every UniquePropertyValidatorTest test under the mariadb profile.
 */
package com.lc.ibps.base.framework.validation.impl;

import org.springframework.test.context.ActiveProfiles;

@ActiveProfiles("mariadb")
class UniquePropertyValidatorMariadbTest extends UniquePropertyValidatorTest {
}

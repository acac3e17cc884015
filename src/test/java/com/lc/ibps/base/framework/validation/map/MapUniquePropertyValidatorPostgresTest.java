/*
 * Repeats every MapUniquePropertyValidatorTest test under the postgres profile.
 */
package com.lc.ibps.base.framework.validation.map;

import org.springframework.test.context.ActiveProfiles;

@ActiveProfiles("postgres")
class MapUniquePropertyValidatorPostgresTest extends MapUniquePropertyValidatorTest {
}

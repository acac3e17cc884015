/*
 * Null-safe emptiness check; it shares its simple name with java.util.Collections.
 */
package com.lc.ibps.base.core.util;

import java.util.Collection;

public class Collections {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}

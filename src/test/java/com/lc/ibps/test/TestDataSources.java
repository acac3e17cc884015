/*
 * Builds a plain JDBC data source from a single properties file, so a test can reach a profile's
 * database outside any Spring context.
 */
package com.lc.ibps.test;

import java.io.IOException;

import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** The data source of application.properties (profile null) or application-<profile>.properties, without a context. */
public final class TestDataSources {
	public static DriverManagerDataSource of(String profile) throws IOException {
		StandardEnvironment e = new StandardEnvironment();
		// Only one file is added, so a profile file is not layered over application.properties; a
		// key missing from it falls back to system properties or environment variables, else null.
		e.getPropertySources().addFirst(new ResourcePropertySource("classpath:application" + (profile == null ? "" : "-" + profile) + ".properties"));
		return new DriverManagerDataSource(e.getProperty("spring.datasource.url"), e.getProperty("spring.datasource.username"),
				e.getProperty("spring.datasource.password"));
	}
}

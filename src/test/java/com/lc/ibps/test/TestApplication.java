package com.lc.ibps.test;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The host application of the tests: its DataSource comes from spring.datasource.* (H2 by default,
 * the profiles "mariadb" and "postgres" point it at those servers), its beans are the ones in this
 * package.
 */
@SpringBootApplication
public class TestApplication {
}

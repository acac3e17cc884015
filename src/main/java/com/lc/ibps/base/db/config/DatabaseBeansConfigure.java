/*
 * Runs once Spring Boot's DataSource configuration is done and before the JdbcTemplate
 * auto-configuration. Each bean method's name becomes the bean's name, so renaming a method
 * changes what name-based @DependsOn references find. AppUtil and InitializableRunner receive the
 * context through ApplicationContextAware only because they are created here as beans.
 */
package com.lc.ibps.base.db.config;

import com.lc.ibps.base.core.bootstrap.InitializableRunner;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.J2CacheUtil;
import com.lc.ibps.base.datasource.config.DefaultDataSourceDefService;
import com.lc.ibps.base.datasource.config.IDataSourceDefService;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.impl.DefaultConcurrentCollectionManager;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 自动配置入口：注册DatabaseConfigure所依赖的平台Bean（appUtil、j2CacheUtil、dataSourceDef、
 * defaultConcurrentCollectionManager）以及启动初始化的执行器，并引入DatabaseConfigure。
 * 排在JdbcTemplate自动配置之前，使DatabaseConfigure的jdbcTemplate成为唯一的JdbcTemplate。
 */
@Configuration
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@AutoConfigureBefore(JdbcTemplateAutoConfiguration.class)
@Import(DatabaseConfigure.class)
public class DatabaseBeansConfigure {

	/**
	 * AppUtil stores the context statically when Spring initialises it, so AppUtil.getBean and the
	 * helpers built on it work only after this bean exists.
	 */
	@Bean
	public AppUtil appUtil() {
		return new AppUtil();
	}

	@Bean
	public J2CacheUtil j2CacheUtil() {
		return new J2CacheUtil();
	}

	@Bean
	public IDataSourceDefService dataSourceDef() {
		return new DefaultDataSourceDefService();
	}

	@Bean
	public IConcurrentCollectionManager defaultConcurrentCollectionManager() {
		return new DefaultConcurrentCollectionManager();
	}

	/**
	 * As a bean, the runner receives the ApplicationReadyEvent and runs every
	 * AbstractInitializable after start-up.
	 */
	@Bean
	public InitializableRunner initializableRunner() {
		return new InitializableRunner();
	}
}

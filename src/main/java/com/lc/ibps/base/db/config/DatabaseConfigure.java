/*
 * Registers the database beans used by the rest of the program, and only when the property
 * com.lc.db.mybatis.enabled is "true" or missing. The shared JdbcTemplate feeds the
 * table-metadata, index, table-operator and JdbcTemplateProvider beans. The MyBatis session
 * factory picks its XML config by whether tenant mode is on, and prototype SqlSessionTemplate
 * beans wrap the object it builds. The dialect and operator factory beans all read db.dbType
 * (default "mysql"), and the table operator gets the built index operator and dialect objects. Any
 * failure while loading config or building a factory product ends the JVM with System.exit(-1).
 */
package com.lc.ibps.base.db.config;

import cn.hutool.core.io.resource.ResourceUtil;

import com.lc.ibps.base.db.bootstrap.DatabaseInitializable;
import com.lc.ibps.base.db.bootstrap.DatabaseUpgradeInitializable;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.mybatis.CommonDao;
import com.lc.ibps.base.db.mybatis.spring.MybatisSqlSessionFactoryBean;
import com.lc.ibps.base.db.table.factory.DialectFactoryBean;
import com.lc.ibps.base.db.table.factory.IndexOperatorFactoryBean;
import com.lc.ibps.base.db.table.factory.TableMetaFactoryBean;
import com.lc.ibps.base.db.table.factory.TableOperatorFactoryBean;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.ITenantContext;
import com.lc.ibps.base.framework.impl.DefaultTenantContext;
import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;
import com.lc.ibps.base.framework.validation.map.MapUniquePropertyValidator;

import javax.sql.DataSource;

import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;
import org.springframework.core.io.FileUrlResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 数据库配置类。
 *
 */
@Configuration
@ConditionalOnProperty(prefix = "com.lc.db.mybatis", name = "enabled", havingValue = "true", matchIfMissing = true)
public class DatabaseConfigure {
	private static final Logger logger = LoggerFactory.getLogger(DatabaseConfigure.class);

	
	/**
	 * Read by each factory bean below for db.dbType, so they all agree on the database type.
	 */
	@Autowired
	private Environment env;
	/**
	 * Jdbc模板，便于使用JdbcDao操作。
	 */
	@Bean
	public JdbcTemplate jdbcTemplate(DataSource dataSource) {
		// This single instance is injected into tableMeta, indexOperator, tableOperator and
		// jdbcTemplateProvider.
		return new JdbcTemplate(dataSource);
	}
	
	/**
	 * 默认Mybatis的配置。
	 */
	@Bean
	@DependsOn("appUtil")//保证AppUtil先初始化
	public MybatisSqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
		// The DependsOn above forces the appUtil bean to start before this one.
		MybatisSqlSessionFactoryBean factory = new MybatisSqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		Resource configLocation;
		try {
			// Tenant mode loads the SaaS config file and otherwise the base one; both are resolved
			// from the classpath by hutool's ResourceUtil and wrapped as FileUrlResource.
			if(TenantUtil.isTenantEnabled()){
				configLocation = new FileUrlResource(ResourceUtil.getResource("conf/ibps-saas-base-db-config.xml"));
			}else {
				configLocation = new FileUrlResource(ResourceUtil.getResource("conf/ibps-base-db-config.xml"));
			}
			factory.setConfigLocation(configLocation);
			
			// The mapping-all file is the same in both modes.
			final Resource[] mappingAllLocation = new Resource[] {new FileUrlResource(ResourceUtil.getResource("conf/ibps-mapping-all.xml"))};
			factory.setMappingAllLocation(mappingAllLocation);
		} catch (Exception e) {
			// A missing resource stops the whole process, so the app never runs without a MyBatis
			// config.
			System.exit(-1);
		}
		return factory;
	}
	
	/**
	 * Prototype scope gives each injection point its own template over the object that the factory
	 * bean builds; if getObject fails the process exits.
	 */
	@Bean
	@Scope("prototype")
	public SqlSessionTemplate sqlSessionTemplate( MybatisSqlSessionFactoryBean sqlSessionFactory) {
		try {
			return new SqlSessionTemplate(sqlSessionFactory.getObject());
		} catch (Exception e) {
			System.exit(-1);
		}
		return null;
	}
	
	/**
     * 数据库表初始化类。
     */
    @Bean
    @DependsOn({"j2CacheUtil", "appUtil"})//保证AppUtil先初始化
    public DatabaseInitializable databaseInitializable() {
        // Created only after the j2CacheUtil and appUtil beans.
        return new DatabaseInitializable();
    }
    
	@Bean
	@DependsOn({"j2CacheUtil", "dataSourceDef"})
	public DatabaseUpgradeInitializable databaseUpgradeInitializable() {
		// Waits for the dataSourceDef and j2CacheUtil beans rather than appUtil.
		return new DatabaseUpgradeInitializable();
	}
	
	@Bean
	public CommonDao<?> commonDao(){
		return new CommonDao<Object>();
	}
	
	@Bean
	public DialectFactoryBean dialect() {
		DialectFactoryBean factory = new DialectFactoryBean();
		// With no db.dbType set, "mysql" is used.
		final String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		return factory;
	}
	
	@Bean
	public TableMetaFactoryBean tableMeta(JdbcTemplate jdbcTemplate, ICommonDao<?> commonDao) {
		TableMetaFactoryBean factory = new TableMetaFactoryBean();
		final String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		factory.setCommonDao(commonDao);
		factory.setJdbcTemplate(jdbcTemplate);
		return factory;
	}
	
	@Bean
	public IndexOperatorFactoryBean indexOperator(JdbcTemplate jdbcTemplate, ICommonDao<?> commonDao, DialectFactoryBean dialect) {
		IndexOperatorFactoryBean factory = new IndexOperatorFactoryBean();
		final String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		factory.setCommonDao(commonDao);
		factory.setJdbcTemplate(jdbcTemplate);
		try {
			// The dialect object is passed in, not its factory bean; a failure to build it ends
			// the process.
			factory.setDialect(dialect.getObject());
		} catch (Exception e) {
			System.exit(-1);
		}
		return factory;
	}
	
	@Bean
	public TableOperatorFactoryBean tableOperator(JdbcTemplate jdbcTemplate, ICommonDao<?> commonDao, DialectFactoryBean dialect, IndexOperatorFactoryBean indexOperator) {
		TableOperatorFactoryBean factory = new TableOperatorFactoryBean();
		final String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		factory.setCommonDao(commonDao);
		factory.setJdbcTemplate(jdbcTemplate);
		try {
			// The index operator bean is a parameter here, so Spring builds it first, and its
			// object is injected with the dialect.
			factory.setIndexOperator(indexOperator.getObject());
			factory.setDialect(dialect.getObject());
		} catch (Exception e) {
			System.exit(-1);
		}
		return factory;
	}
	
	@Bean
	public JdbcTemplateProvider jdbcTemplateProvider(JdbcTemplate jdbcTemplate) {
		return new JdbcTemplateProvider(jdbcTemplate);
	}
	
	@Bean
	public TransactionTemplate getTransactionTemplate(DataSourceTransactionManager transactionManager) {
		// Wraps the DataSourceTransactionManager bean taken from the context.
		return new TransactionTemplate(transactionManager);
	}
	
	/**
	 * Prototype scope matters because the validator keeps per-call state such as the update flag
	 * set by the DAO; each DAO gets its own instance, and every instance shares the
	 * defaultConcurrentCollectionManager bean.
	 */
	@Bean
	@Scope("prototype")
	public UniquePropertyValidator uniquePropertyValidator(@Qualifier("defaultConcurrentCollectionManager") IConcurrentCollectionManager concurrentCollectionManager) {
		return new UniquePropertyValidator(concurrentCollectionManager);
	}
	
	@Bean
	@Scope("prototype")
	public MapUniquePropertyValidator mapUniquePropertyValidator(@Qualifier("defaultConcurrentCollectionManager") IConcurrentCollectionManager concurrentCollectionManager) {
		return new MapUniquePropertyValidator(concurrentCollectionManager);
	}
	
	@Bean
	@Scope("prototype")
	public ITenantContext defaultTenantContext() {
		return new DefaultTenantContext();
	}
	
}

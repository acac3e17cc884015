package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.SpiServiceUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.model.OperatorParamter;
import com.lc.ibps.base.db.tenant.spi.SpiTenantProviderService;
import com.lc.ibps.base.db.tenant.spi.SpiTenantService;
import com.lc.ibps.base.db.tenant.spi.impl.DefaultSpiTenantService;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * <pre>
 * 描述：租户工具类
 * </pre>
 */
public class TenantUtil {
	/**
	 * Default for db.tenant.schema.class, so loadByClassName finds the built-in implementation by
	 * this exact name when the property is unset.
	 */
	private static final String TENANT_SCHEMA_CLASS_PROPERTY_DEFAULT=DefaultSpiTenantService.class.getName();
	
	/**
	 * 判断是否开启了租户支持
	 * 
	 * @return
	 */
	public static boolean isTenantEnabled() {
		// Tenant support stays off unless db.tenant.enabled is set to true.
		return AppUtil.getProperty("db.tenant.enabled", Boolean.class, false);
	}
	
	/**
	 * 判断当前租户SPI存在情况 忽视SPI定义不存在的问题，而使用默认的
	 * 
	 * @return true 表示不考虑，使用默认的SPI
	 * 
	 * 		false 表示租户使能且没找到 SPI的情况报错处理
	 */
	public static boolean isNoTenantIgnore() {
		return AppUtil.getProperty("db.tenant.noTenantIgnore", Boolean.class, true);
	}

	/**
	 * 获取租户SPI实现类类型
	 * 
	 * @return
	 */
	public static String getTenantSchemaClassName() {
		// The db.tenant.schema.class property overrides the built-in default implementation name.
		return AppUtil.getProperty("db.tenant.schema.class", TENANT_SCHEMA_CLASS_PROPERTY_DEFAULT);
	}
	
	public static String getProviderId() {
		return AppUtil.getApplicationName();
	}
	
	/**
	 * 获取租户SPI实现接口
	 */
	public static final class SpiTenantUtil {

		/**
		 * <pre> 
		 * 加载默认租户SPI实现实例，若未获取到，则抛出异常
		 * </pre>
		 * 
		 * @return
		 */
		public static SpiTenantService loadDefault(){
			return loadDefault(true);
		}
		
		/**
		 * <pre> 
		 * 加载默认租户SPI实现实例，若未获取到，则抛出异常
		 * </pre>
		 * @param throwException 如果SPI未配置完成，是否抛出异常
		 * @return
		 */
		public static SpiTenantService loadDefault(boolean throwException){
			// Each call builds a fresh loader, and providers are instantiated while iterating. The
			// first implementation reporting isDefault wins, so with two defaults registered the
			// choice depends on registration order.
			ServiceLoader<SpiTenantService> loader = SpiServiceUtil.loadAll(SpiTenantService.class);
			
			SpiTenantService tenantService = null;
			
			for (Iterator<SpiTenantService> iterator = loader.iterator(); iterator.hasNext();) {
				tenantService = iterator.next();
				if(tenantService.isDefault()){
					return tenantService;
				}
			}
			
			if(throwException)
				throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!", 
						SpiTenantService.class.getName()));
			else
				return null;
		}

		/**
		 * 按给定租户SPI类类型加载租户SPI实例
		 * 
		 * @param className 租户SPI实现类类路径
		 * @return 租户SPI实现类实例
		 */
		public static SpiTenantService loadByClassName(String className){
			return loadByClassName(className, true);
		}
		
		/**
		 * 按给定租户SPI类类型加载租户SPI实例
		 * 
		 * @param className
		 *            租户SPI实现类类路径
		 * @param throwException 如果SPI未配置完成，是否抛出异常
		 * @return 租户SPI实现类实例
		 */
		public static SpiTenantService loadByClassName(String className, boolean throwException) {
			SpiTenantService tenantService = null;

			// A blank class name skips the search and goes straight to the default implementation.
			if (StringUtil.isNotBlank(className)) {
				ServiceLoader<SpiTenantService> loader = SpiServiceUtil.loadAll(SpiTenantService.class);

				for (Iterator<SpiTenantService> iterator = loader.iterator(); iterator.hasNext();) {
					tenantService = iterator.next();
					// Matches the fully qualified runtime class name exactly. A simple name or a
					// subclass name does not match.
					if(tenantService.getClass().getName().equals(className)){
						return tenantService;
					}
				}
			}
			
			// The fallback to the default uses the same flag. With true, this throws when no
			// default exists; with false, null is returned.
			tenantService = loadDefault(throwException);
			
			if(tenantService != null) {
				return tenantService;
			}
			
			if(throwException)
				throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!", 
						SpiTenantService.class.getName()));
			else
				return null;
		}
		
		
		/**
		 * <pre>
		 * 按当前租户DbType加载租户SPI实例
		 * 当租户开启，且未找到SPI时，抛出异常
		 * 否则加载默认SPI，仍未找到时抛出异常
		 * </pre>
		 * 
		 * @return
		 */
		public static SpiTenantService load() {
			SpiTenantService tenantService = null;
			// The current database type must be non-null. It is compared with each
			// implementation's getDbType, and the first equal one wins.
			String dbType = DbUtil.getCurDBtype();
			ServiceLoader<SpiTenantService> loader = SpiServiceUtil.loadAll(SpiTenantService.class);

			for (Iterator<SpiTenantService> iterator = loader.iterator(); iterator.hasNext();) {
				tenantService = iterator.next();
				if(dbType.equals(tenantService.getDbType())){
					return tenantService;
				}
			}
			
			if(TenantUtil.isTenantEnabled() && !TenantUtil.isNoTenantIgnore()) {
				throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class of dbType='%s'!", 
						SpiTenantService.class.getName(),
						dbType));
			} else {
				// This fallback does not throw on its own. A missing default is turned into the
				// exception below.
				tenantService = loadDefault(false);
				if(tenantService != null){
					return tenantService;
				}
				
				throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!", 
						SpiTenantService.class.getName()));
			}
		}
	}
	
	/**
	 * 获取租户SPI服务提供者SPI实现接口
	 */
	public static final class SpiTenantProviderUtil {

		/**
		 * <pre> 
		 * 加载默认租户服务提供者SPI实现实例，若未获取到，则抛出异常
		 * </pre>
		 * 
		 * @return
		 */
		public static SpiTenantProviderService loadDefault(){
			return loadDefault(true);
		}
		
		/**
		 * <pre> 
		 * 加载默认租户服务提供者SPI实现实例，若未获取到，则抛出异常
		 * </pre>
		 * @param throwException 如果SPI未配置完成，是否抛出异常
		 * @return
		 */
		public static SpiTenantProviderService loadDefault(boolean throwException){
			ServiceLoader<SpiTenantProviderService> loader = SpiServiceUtil.loadAll(SpiTenantProviderService.class);
			
			SpiTenantProviderService tenantProviderService = null;
			
			for (Iterator<SpiTenantProviderService> iterator = loader.iterator(); iterator.hasNext();) {
				tenantProviderService = iterator.next();
				// Same first-default-wins rule as SpiTenantUtil.loadDefault, applied to provider
				// implementations.
				if(tenantProviderService.isDefault()){
					return tenantProviderService;
				}
			}
			
			if(throwException)
				throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!", 
						SpiTenantProviderService.class.getName()));
			else
				return null;
		}

		/**
		 * 按给定租户SPI服务提供者SPI类类型加载租户服务提供者SPI实例
		 * 
		 * @param className 租户SPI服务提供者SPI实现类类路径
		 * @return 租户SPI服务提供者SPI实现类实例
		 */
		public static SpiTenantProviderService loadByClassName(String className){
			return loadByClassName(className, true);
		}
		
		/**
		 * 按给定租户SPI服务提供者SPI类类型加载租户服务提供者SPI实例
		 * 
		 * @param className
		 *            租户SPI服务提供者SPI实现类类路径
		 * @param throwException 如果SPI未配置完成，是否抛出异常
		 * @return 租户SPI服务提供者SPI实现类实例
		 */
		public static SpiTenantProviderService loadByClassName(String className, boolean throwException) {
			SpiTenantProviderService tenantProviderService = null;

			if (StringUtil.isNotBlank(className)) {
				ServiceLoader<SpiTenantProviderService> loader = SpiServiceUtil.loadAll(SpiTenantProviderService.class);

				for (Iterator<SpiTenantProviderService> iterator = loader.iterator(); iterator.hasNext();) {
					tenantProviderService = iterator.next();
					// Exact fully qualified name match. A blank name or no match falls back to the
					// default provider.
					if(tenantProviderService.getClass().getName().equals(className)){
						return tenantProviderService;
					}
				}
			}
			
			tenantProviderService = loadDefault(throwException);
			
			if(tenantProviderService != null) {
				return tenantProviderService;
			}
			
			if(throwException)
				throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!", 
						SpiTenantProviderService.class.getName()));
			else
				return null;
		}
		
		
		/**
		 * <pre>
		 * 加载第一个非默认的租户SPI服务提供者SPI实例
		 * 当租户开启，且未找到SPI时，抛出异常
		 * 否则加载默认SPI，仍未找到时抛出异常
		 * </pre>
		 * 
		 * @return
		 */
		public static SpiTenantProviderService load() {
			SpiTenantProviderService tenantProviderService = null;
			ServiceLoader<SpiTenantProviderService> loader = SpiServiceUtil.loadAll(SpiTenantProviderService.class);

			for (Iterator<SpiTenantProviderService> iterator = loader.iterator(); iterator.hasNext();) {
				tenantProviderService = iterator.next();
				// Unlike SpiTenantUtil.load, the choice does not depend on database type. The
				// first implementation that is not the default wins, so a registered custom
				// provider always takes precedence over the default one.
				if(!tenantProviderService.isDefault()){
					return tenantProviderService;
				}
			}
			
			if(TenantUtil.isTenantEnabled() && !TenantUtil.isNoTenantIgnore()) {
				throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!", 
						SpiTenantProviderService.class.getName()));
			} else {
				// Reached when only default providers, or none at all, are registered.
				tenantProviderService = loadDefault(false);
				if(tenantProviderService != null){
					return tenantProviderService;
				}
				
				throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!", 
						SpiTenantProviderService.class.getName()));
			}
		}
	}
	
	/**
	 * 获取租户schema name工具
	 */
	public static final class TenantSchemaUtil {
		
		/**
		 * 通过SPI配置 获得租户schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @return
		 */
		public static String getSchemaNameByClassName(String tenantId) {
			// Uses the configured class and the strict overload, so a blank tenant id throws.
			String className = TenantUtil.getTenantSchemaClassName();
			return getSchemaNameByClassName(tenantId, className);
		}

		/**
		 * 按给定SPI类 全称来获取租户对应的schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @param className
		 *            给定SPI类
		 * @return
		 */
		public static String getSchemaNameByClassName(String tenantId, String className) {
			return getSchemaNameByClassName(tenantId, className, true);
		}

		/**
		 * 通过SPI配置 获得租户schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @return
		 */
		public static String getSchemaNameByClassName(String tenantId, boolean throwException) {
			String className = TenantUtil.getTenantSchemaClassName();
			return getSchemaNameByClassName(tenantId, className, throwException);
		}
		
		/**
		 * 按给定SPI类 全称来获取租户对应的schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @param className
		 *            给定SPI类
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @return
		 */
		public static String getSchemaNameByClassName(String tenantId, String className, boolean exceptWhenNoTenant) {
			// The implementation is loaded before the tenant id is checked. With the flag true, a
			// missing SPI raises IllegalStateException even for a blank tenant id.
			SpiTenantService tenantService = SpiTenantUtil.loadByClassName(className, exceptWhenNoTenant);
			 
			// One flag decides both whether a missing SPI throws and whether a blank tenant id
			// throws. With false, both cases yield an empty string.
			if (StringUtils.isBlank(tenantId)) {
				if(exceptWhenNoTenant)
					throw new BaseException("当前不是租户");
				else
					return "";
			}
			
			// Null only when loading was allowed to fail. No operator parameters are passed to
			// getSchema.
			return tenantService == null ? "" : tenantService.getSchema(tenantId);
		}

		/**
		 * 通过SPI配置 获得真实租户基础 schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @param providerId
		 * @return
		 */
		public static String getRealSchemaNameByClassName(String tenantId, String providerId) {
			String className = TenantUtil.getTenantSchemaClassName();
			return getRealSchemaNameByClassName(tenantId, providerId, className);
		}

		/**
		 * 按给定SPI类 全称来获取真实租户基础 schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @param className
		 *            给定SPI类
		 * @param providerId
		 * @return
		 */
		public static String getRealSchemaNameByClassName(String tenantId, String providerId, String className) {
			return getRealSchemaNameByClassName(tenantId, providerId, className, true);
		}

		/**
		 * 通过SPI配置 获得真实租户基础 schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @param providerId
		 * @return
		 */
		public static String getRealSchemaNameByClassName(String tenantId, String providerId, boolean throwException) {
			String className = TenantUtil.getTenantSchemaClassName();
			return getRealSchemaNameByClassName(tenantId, providerId, className, throwException);
		}
		
		/**
		 * 按给定SPI类 全称来获取真实租户基础 schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @param className
		 *            给定SPI类
		 * @param providerId
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @return
		 */
		public static String getRealSchemaNameByClassName(String tenantId, String providerId, String className, boolean exceptWhenNoTenant) {
			// Loaded before the blank-id check, in the same order as getSchemaNameByClassName.
			SpiTenantService tenantService = SpiTenantUtil.loadByClassName(className, exceptWhenNoTenant);
			 
			if (StringUtils.isBlank(tenantId)) {
				if(exceptWhenNoTenant)
					throw new BaseException("当前不是租户");
				else
					return "";
			}
			
			// Asks for the schema per provider id through getSchemaName, not getSchema. The
			// built-in default returns an empty string for both.
			return tenantService == null ? "" : tenantService.getSchemaName(tenantId, providerId);
		}

		/**
		 * 加载租户配置的SPI实现类， 按租户id来获取租户对应的schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @return 租户对应的schema name
		 */
		public static String getSchemaName(String tenantId) {
			// Selected by current database type rather than by the configured class name.
			SpiTenantService tenantService = SpiTenantUtil.load();
			
			if (StringUtils.isBlank(tenantId)) {
				if(TenantUtil.isTenantEnabled() && !TenantUtil.isNoTenantIgnore())
					throw new BaseException("当前不是租户");
				else
					return "";
			}
			
			return tenantService == null ? "" : tenantService.getSchema(tenantId);
		}

		/**
		 * 根据租户id，获取租户基础 schema name
		 * 
		 * @param tenantId
		 *            租户id
		 * @param providerId
		 * @return
		 */
		public static String getRealSchemaName(String tenantId, String providerId) {
			// Selected by current database type. The fallback follows SpiTenantUtil.load.
			SpiTenantService tenantService = SpiTenantUtil.load();

			if (StringUtils.isBlank(tenantId)) {
				if(TenantUtil.isTenantEnabled() && !TenantUtil.isNoTenantIgnore())
					throw new BaseException("当前不是租户");
				else
					return "";
			}
			
			return tenantService == null ? "" : tenantService.getSchemaName(tenantId, providerId);
		}
	}

	/**
	 * 获取租户表sql脚本SPI实现接口
	 */
	public static final class TenantSchemaDdlUtil {

		/**
		 * <pre>
		 * 根据租户id获取表结构的sql script
		 * 通过SPI配置 获得目标DDL语句 的schema表结构,做到语句执行前获得schema
		 * </pre>
		 * @param tenantId
		 *            租户id
		 * @param providerId
		 * @param sql
		 *            原始sql语句
		 * @return 目标sql语句
		 */
		public static String getSchemaDdlSqlByTenantIdClassName(String tenantId, String providerId, String sql, OperatorParamter... paramters) {
			String className = TenantUtil.getTenantSchemaClassName();
			// Overloads without the flag pass true, so a blank tenant id or a missing
			// implementation always throws.
			return getSchemaDdlSqlByTenantIdClassName(tenantId, providerId, sql, className, true, paramters);
		}


		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户对应的DDL schema name
		 * 根据租户id获取表结构的sql script。
		 * </pre>
		 * @param tenantId
		 *            租户id
		 * @param providerId
		 * @param sql
		 *            原始sql语句
		 * @return 目标sql语句
		 */
		public static String getSchemaDdlSqlByTenantIdClassName(String tenantId, String providerId, String sql, String className, OperatorParamter... paramters) {
			return getSchemaDdlSqlByTenantIdClassName(tenantId, providerId, sql, className, true, paramters);
		}
		
		/**
		 * <pre>
		 * 根据租户id获取表结构的sql script
		 * 通过SPI配置 获得目标DDL语句 的schema表结构,做到语句执行前获得schema
		 * </pre>
		 * @param tenantId
		 *            租户id
		 * @param providerId
		 * @param sql
		 *            原始sql语句
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @return 目标sql语句
		 */
	
		public static String getSchemaDdlSqlByTenantIdClassName(String tenantId, String providerId, String sql, boolean exceptWhenNoTenant, OperatorParamter... paramters) {
			String className = TenantUtil.getTenantSchemaClassName();
			return getSchemaDdlSqlByTenantIdClassName(tenantId, providerId, sql, className, exceptWhenNoTenant, paramters);
		}


		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户对应的DDL schema name
		 * 根据租户id获取表结构的sql script。
		 * </pre>
		 * @param tenantId
		 *            租户id
		 * @param providerId
		 * @param sql
		 *            原始sql语句
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @return 目标sql语句
		 */
		public static String getSchemaDdlSqlByTenantIdClassName(String tenantId, String providerId, String sql, String className, boolean exceptWhenNoTenant, OperatorParamter... paramters) {
			// Loaded first, so with the flag true a missing implementation fails before the tenant
			// check.
			SpiTenantService tenantService = SpiTenantUtil.loadByClassName(className, exceptWhenNoTenant);
			 
			// With the flag false, a blank tenant id leaves the SQL untouched instead of producing
			// an empty string.
			if (StringUtils.isBlank(tenantId)) {
				if(exceptWhenNoTenant)
					throw new BaseException("当前不是租户");
				else
					return sql;
			}
			
			// The SPI receives the original statement plus the operator parameters and returns the
			// rewritten one. The built-in default returns it unchanged.
			return tenantService == null ? sql : tenantService.getSchemaDdlSqlByTenantId(tenantId, providerId, sql, paramters);
		}

		/**
		 * <pre>加载默认配置 的SPI实现类，
		 * 根据租户id，得到 目标sql
		 * </pre>
		 * @param tenantId
		 *            租户id
		 * @param providerId
		 * @param sql
		 *            原始sql语句
		 * @return 目标sql语句
		 */
		public static String getSchemaDdlSqlByTenantId(String tenantId, String providerId, String sql, OperatorParamter... paramters) {
			// Selected by current database type instead of db.tenant.schema.class.
			SpiTenantService tenantService = SpiTenantUtil.load();
			
			if (StringUtils.isBlank(tenantId)) {
				if(TenantUtil.isTenantEnabled() && !TenantUtil.isNoTenantIgnore())
					throw new BaseException("当前不是租户");
				else
					return sql;
			}
			
			return tenantService == null ? sql : tenantService.getSchemaDdlSqlByTenantId(tenantId, providerId, sql, paramters);
		}

		/**
		 * 按给定SPI类 全称来获取租户schema DDL sql script
		 * 
		 * @param tenantName
		 *            租户名
		 * @param sql
		 *            sql语句
		 * @return 表结构脚本sql
		 */
		public static String getSchemaDdlSqlByTenantNameClassName(String tenantName, String sql, OperatorParamter... paramters) {
			String className = TenantUtil.getTenantSchemaClassName();
			return getSchemaDdlSqlByTenantNameClassName(tenantName, sql, className, true, paramters);
		}

		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户schema DDL sql script
		 * 
		 * 通过SPI配置 获得目标DDL语句 附加表结构的schema
		 * </pre>
		 * @param tenantName
		 *            租户名,由于schema是根据租户名来 获取该租户下的schema sql script的
		 * @param className
		 *            给定SPI类
		 * @param sql
		 *            sql语句
		 * @return 表结构脚本sql
		 */
		public static String getSchemaDdlSqlByTenantNameClassName(String tenantName, String sql, String className, OperatorParamter... paramters) {
			return getSchemaDdlSqlByTenantNameClassName(tenantName, sql, className, true, paramters);
		}

		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户schema DDL sql script
		 * 
		 * 通过SPI配置 获得目标DDL语句 附加表结构的schema
		 * </pre>
		 * @param tenantName
		 *            租户名,由于schema是根据租户名来 获取该租户下的schema sql script的
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @param sql
		 *            sql语句
		 * @return 表结构脚本sql
		 */
		public static String getSchemaDdlSqlByTenantNameClassName(String tenantName, String sql, boolean exceptWhenNoTenant, OperatorParamter... paramters) {
			String className = TenantUtil.getTenantSchemaClassName();
			return getSchemaDdlSqlByTenantNameClassName(tenantName, sql, className, exceptWhenNoTenant, paramters);
		}

		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户schema DDL sql script
		 * 
		 * 通过SPI配置 获得目标DDL语句 附加表结构的schema
		 * </pre>
		 * @param tenantName
		 *            租户名,由于schema是根据租户名来 获取该租户下的schema sql script的
		 * @param className
		 *            给定SPI类
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @param sql
		 *            sql语句
		 * @return 表结构脚本sql
		 */
		public static String getSchemaDdlSqlByTenantNameClassName(String tenantName, String sql, String className, boolean exceptWhenNoTenant, OperatorParamter... paramters) {
			// Same order as the tenant-id variant: load first, then reject a blank tenant name or
			// pass the statement through.
			SpiTenantService tenantService = SpiTenantUtil.loadByClassName(className, exceptWhenNoTenant);
			 
			if (StringUtils.isBlank(tenantName)) {
				if (exceptWhenNoTenant)
					throw new BaseException("当前不是租户");
				else
					return sql;
			}
			
			// Tenant-name variants carry no provider id. Only the name, the statement and the
			// parameters reach the SPI.
			return tenantService == null ? sql : tenantService.getSchemaDdlSqlByTenantName(tenantName, sql, paramters);
		}

		/**
		 * <pre>
		 * 通过租户名 获得租户schema DDL sql script
		 * 
		 * 加载默认配置之SPI实现类， 按租户名来附加表结构的schema .
		 * </pre>
		 * @param tenantName
		 *            租户名
		 * @param sql
		 *            sql语句
		 * @return
		 */
		public static String getSchemaDdlSqlByTenantName(String tenantName, String sql, OperatorParamter... paramters) {
			SpiTenantService tenantService = SpiTenantUtil.load();

			if (StringUtils.isBlank(tenantName)) {
				if(TenantUtil.isTenantEnabled() && !TenantUtil.isNoTenantIgnore())
					throw new BaseException("当前不是租户");
				else
					return sql;
			}
			
			return tenantService == null ? sql : tenantService.getSchemaDdlSqlByTenantName(tenantName, sql, paramters);
		}
	}
	
	/**
	 * 获取租户表sql脚本SPI实现接口
	 */
	public static final class TenantSchemaDmlUtil {

		/**
		 * <pre>
		 * 根据租户id获取表结构的sql script
		 * 通过SPI配置 获得目标DML语句 的schema表结构,做到语句执行前获得schema
		 * </pre>
		 * @param sql 原始sql语句
		 * @param tenantId 租户id
		 * @param providerId
		 * 
		 * @return 目标sql语句
		 */
		public static String getSchemaDmlSqlByTenantIdClassName(String tenantId, String providerId, String sql, OperatorParamter... paramters) {
			String className = TenantUtil.getTenantSchemaClassName();
			// Without the flag, true is passed, so a blank tenant id or a missing implementation
			// throws.
			return getSchemaDmlSqlByTenantIdClassName(tenantId, providerId, sql, className, true, paramters);
		}


		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户对应的DML schema name
		 * 根据租户id获取表结构的sql script。
		 * </pre>
		 * @param sql 原始sql语句
		 * @param tenantId 租户id
		 * @param providerId
		 * @return 目标sql语句
		 */
		public static String getSchemaDmlSqlByTenantIdClassName(String tenantId, String providerId, String sql, String className, OperatorParamter... paramters) {
			return getSchemaDmlSqlByTenantIdClassName(tenantId, providerId, sql, className, true, paramters);
		}
		
		/**
		 * <pre>
		 * 根据租户id获取表结构的sql script
		 * 通过SPI配置 获得目标DML语句 的schema表结构,做到语句执行前获得schema
		 * </pre>
		 * @param sql 原始sql语句
		 * @param tenantId 租户id
		 * @param providerId
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @return 目标sql语句
		 */
	
		public static String getSchemaDmlSqlByTenantIdClassName(String tenantId, String providerId, String sql, boolean exceptWhenNoTenant, OperatorParamter... paramters) {
			String className = TenantUtil.getTenantSchemaClassName();
			return getSchemaDmlSqlByTenantIdClassName(tenantId, providerId, sql, className, exceptWhenNoTenant, paramters);
		}


		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户对应的DML schema name
		 * 根据租户id获取表结构的sql script。
		 * </pre>
		 * @param sql 原始sql语句
		 * @param tenantId 租户id
		 * @param providerId
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @return 目标sql语句
		 */
		public static String getSchemaDmlSqlByTenantIdClassName(String tenantId, String providerId, String sql, String className, boolean exceptWhenNoTenant, OperatorParamter... paramters) {
			// Mirrors the DDL variant but calls the DML hook. A blank tenant id with the flag
			// false returns the statement unchanged.
			SpiTenantService tenantService = SpiTenantUtil.loadByClassName(className, exceptWhenNoTenant);
			 
			if (StringUtils.isBlank(tenantId)) {
				if(exceptWhenNoTenant)
					throw new BaseException("当前不是租户");
				else
					return sql;
			}
			
			return tenantService == null ? sql : tenantService.getSchemaDmlSqlByTenantId(tenantId, providerId, sql, paramters);
		}

		/**
		 * <pre>加载默认配置 的SPI实现类，
		 * 根据租户id，得到 目标sql
		 * </pre>
		 * @param sql 原始sql语句
		 * @param tenantId 租户id
		 * @param providerId
		 * @return 目标sql语句
		 */
		public static String getSchemaDmlSqlByTenantId(String tenantId, String providerId, String sql, OperatorParamter... paramters) {
			// Selected by current database type. A blank tenant id returns the statement
			// unchanged.
			SpiTenantService tenantService = SpiTenantUtil.load();
			
			if (StringUtils.isBlank(tenantId)) {
				if(TenantUtil.isTenantEnabled() && !TenantUtil.isNoTenantIgnore())
					throw new BaseException("当前不是租户");
				else
					return sql;
			}
			
			return tenantService == null ? sql : tenantService.getSchemaDmlSqlByTenantId(tenantId, providerId, sql, paramters);
		}

		/**
		 * 按给定SPI类 全称来获取租户schema DML sql script
		 * 
		 * @param tenantName
		 *            租户名
		 * @param sql
		 *            sql语句
		 * @return 表结构脚本sql
		 */
		public static String getSchemaDmlSqlByTenantNameClassName(String tenantName, String sql, OperatorParamter... paramters) {
			String className = TenantUtil.getTenantSchemaClassName();
			return getSchemaDmlSqlByTenantNameClassName(tenantName, sql, className, true, paramters);
		}

		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户schema DML sql script
		 * 
		 * 通过SPI配置 获得目标DML语句 附加表结构的schema
		 * </pre>
		 * @param tenantName
		 *            租户名,由于schema是根据租户名来 获取该租户下的schema sql script的
		 * @param className
		 *            给定SPI类
		 * @param sql
		 *            sql语句
		 * @return 表结构脚本sql
		 */
		public static String getSchemaDmlSqlByTenantNameClassName(String tenantName, String sql, String className, OperatorParamter... paramters) {
			return getSchemaDmlSqlByTenantNameClassName(tenantName, sql, className, true, paramters);
		}

		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户schema DML sql script
		 * 
		 * 通过SPI配置 获得目标DML语句 附加表结构的schema
		 * </pre>
		 * @param tenantName
		 *            租户名,由于schema是根据租户名来 获取该租户下的schema sql script的
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @param sql
		 *            sql语句
		 * @return 表结构脚本sql
		 */
		public static String getSchemaDmlSqlByTenantNameClassName(String tenantName, String sql, boolean exceptWhenNoTenant, OperatorParamter... paramters) {
			String className = TenantUtil.getTenantSchemaClassName();
			return getSchemaDmlSqlByTenantNameClassName(tenantName, sql, className, exceptWhenNoTenant, paramters);
		}

		/**
		 * <pre>
		 * 按给定SPI类 全称来获取租户schema DML sql script
		 * 
		 * 通过SPI配置 获得目标DML语句 附加表结构的schema
		 * </pre>
		 * @param tenantName
		 *            租户名,由于schema是根据租户名来 获取该租户下的schema sql script的
		 * @param className
		 *            给定SPI类
		 * @param exceptWhenNoTenant 无租户时，是否抛出异常
		 * @param sql
		 *            sql语句
		 * @return 表结构脚本sql
		 */
		public static String getSchemaDmlSqlByTenantNameClassName(String tenantName, String sql, String className, boolean exceptWhenNoTenant, OperatorParamter... paramters) {
			// DML counterpart of the tenant-name DDL lookup: load first, then the blank-name
			// check.
			SpiTenantService tenantService = SpiTenantUtil.loadByClassName(className, exceptWhenNoTenant);
			 
			if (StringUtils.isBlank(tenantName)) {
				if (exceptWhenNoTenant)
					throw new BaseException("当前不是租户");
				else
					return sql;
			}
			
			return tenantService == null ? sql : tenantService.getSchemaDmlSqlByTenantName(tenantName, sql, paramters);
		}

		/**
		 * <pre>
		 * 通过租户名 获得租户schema DML sql script
		 * 
		 * 加载默认配置之SPI实现类， 按租户名来附加表结构的schema .
		 * </pre>
		 * @param tenantName
		 *            租户名
		 * @param sql
		 *            sql语句
		 * @return
		 */
		public static String getSchemaDmlSqlByTenantName(String tenantName, String sql, OperatorParamter... paramters) {
			// Selected by current database type instead of the configured class name.
			SpiTenantService tenantService = SpiTenantUtil.load();

			if (StringUtils.isBlank(tenantName)) {
				if(TenantUtil.isTenantEnabled() && !TenantUtil.isNoTenantIgnore())
					throw new BaseException("当前不是租户");
				else
					return sql;				
			}
			
			return tenantService == null ? sql : tenantService.getSchemaDmlSqlByTenantName(tenantName, sql, paramters);
		}
	}
}

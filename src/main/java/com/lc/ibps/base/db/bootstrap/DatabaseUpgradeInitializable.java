/*
 * Once the database already has tables, applies upgrade DDL and then DML scripts from
 * per-database-type directories, first to the default database and then, when tenancy is enabled,
 * to each tenant schema listed in the platform's tenant table. Each script is identified by the
 * SHA-256 of its file text. The query in unique.sql checks whether that hash is already recorded
 * in the target schema. The statement in record.sql stores the hash, the time and a failure cause.
 * Script failures are logged and recorded rather than thrown, so one bad file or schema does not
 * stop the others.
 */
package com.lc.ibps.base.db.bootstrap;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.URLUtil;

import com.lc.ibps.base.core.bootstrap.AbstractInitializable;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSourceDefService;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.config.util.DataSourceXmlUtil;
import com.lc.ibps.base.datasource.constants.DbConstant;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.db.util.TenantSqlScriptUtil;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.resource.StringResource;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * <pre>
 * 描述：数据库更新表结构
 * </pre>
 */
@Lazy(false)
public class DatabaseUpgradeInitializable extends AbstractInitializable {
	private final static Logger logger = LoggerFactory.getLogger(DatabaseUpgradeInitializable.class);
	/**
	 * The three paths are tried in order: database type plus profile, then profile only, then this
	 * default.
	 */
	private final static String DEFAULT_XML_PATH="conf/dataSource-platform.xml";
	private final static String XML_PATH="conf/dataSource-platform-%s.xml";
	private final static String XML_TYPE_PATH = "conf/dataSource-platform-%s-%s.xml";
	
	@Resource
	private ITableMeta tableMeta;
	@Resource
	private JdbcTemplate jdbcTemplate;
	/**
	 * Both file fields are resolved from the classpath on first use and cached for the rest of the
	 * run.
	 */
	private File recordSqlFile;
	private File uniqueSqlFile;

	public DatabaseUpgradeInitializable() {
		logger.debug(this.getClass().getSimpleName()+" init...");
	}

	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public String getType() {
		return "database.upgrade";
	}

	@Override
	public long getDelay() {
		return -1;
	}

	@Override
	public void initialize() {
		// Unlike the initial loader, this runs whether or not tenancy is enabled.
		execute();
	}

	private void execute() {
		try {
			// This is the complement of DatabaseInitializable: it runs only when
			// tableMeta.isEmpty() is false.
			if(tableMeta.isEmpty())return;
			
			logger.info("Initialize database cannot work under IDE environment!!!");
			logger.debug("Starting to upgrade database------------------>");
			// 只获取自动sql文件下的文件
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					return FileUtil.isFile(file);
				}
			};
			// 获得租户库,没有租户则表示没有数据库可以升级
			String[] schemas = null;
			if (TenantUtil.isTenantEnabled()) {
				// Without tenancy, schemas stays null and the per-schema pass in execute(File,
				// ...) is skipped.
				schemas = loadSchemas();
			}
			// 执行创建表
			String dirCreate = DbConstant.getDirAutoUpgradeDDLSQL(DbUtil.getCurDBtype());
			URL url = URLUtil.getURL(dirCreate);
			// Here a missing DDL directory does not prevent the DML step below.
			if (BeanUtils.isNotEmpty(url)) {
				logger.debug("Dir of create table sql {}.", url.getFile());
				File dirCreateFile = new File(url.getFile());
				
				if (FileUtil.exist(dirCreateFile) && FileUtil.isDirectory(dirCreateFile)) {
					File[] createFiles = dirCreateFile.listFiles(filter);
					if (BeanUtils.isNotEmpty(createFiles)) {
						for (File createFile : createFiles) {
							execute(createFile, "ddl",schemas);
						}
					}
				}
			}

			// 执行初始化始数据
			String dirInsert = DbConstant.getDirAutoUpgradeDMLSQL(DbUtil.getCurDBtype());
			logger.debug("Dir of insert data sql {}.", dirInsert);
			url = URLUtil.getURL(dirInsert);
			
			if (BeanUtils.isNotEmpty(url)) {
				File dirInsertFile = new File(url.getFile());
				if (FileUtil.exist(dirInsertFile) && FileUtil.isDirectory(dirInsertFile)) {
					File[] insertFiles = dirInsertFile.listFiles(filter);
					if (BeanUtils.isNotEmpty(insertFiles)) {
						for (File insertFile : insertFiles) {
							execute(insertFile, "dml",schemas);
						}
					}
				}
			}

			logger.debug("Ending of upgrade database------------------>");
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * 加载主平台所有租户数据的Schema
	 * @return
	 */
	private String[] loadSchemas() {
		// Reads tenant schemas from the platform database rather than the injected data source.
		// Each schema_ value is a JSON object keyed by application name. For example,
		// {"app1":"t1_app1","app2":"t1_app2"} under application name app2 yields t1_app2. Blank
		// values, non-JSON values and entries without the current application's key are skipped.
		String[] schemas = new String[0];
		
		DataSource ds = loadPlatformDataSourceVo();
		// This local template shadows the injected field, so the query runs against the platform
		// data source only.
		JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
		StringBuilder sqlBuilder=new StringBuilder();
		sqlBuilder.append("select ");
		sqlBuilder.append("schema_ ");
		sqlBuilder.append("from ibps_saas_tenant ");
		sqlBuilder.append("where approve_status_ = 'PASSED' and schema_status_='CREATED' and schema_ is not null and schema_ not in ('')");
		List<Map<String, Object>> datas = jdbcTemplate.queryForList(sqlBuilder.toString());
		if(BeanUtils.isNotEmpty(datas)) {
			List<String> schemaList = new ArrayList<>();
			for(Map<String, Object> data:datas) {
				String schema = Optional.ofNullable(data.get("schema_")).orElse("").toString();
				if(StringUtil.isNotBlank(schema)&&JacksonUtil.isJson(schema)) {
					Map<String, Object> tenantDatabases = JacksonUtil.toMap(schema);
					
					String providerSchema = Optional.ofNullable(tenantDatabases.get(AppUtil.getApplicationName())).orElse("").toString();
					if(StringUtil.isNotBlank(providerSchema)) {
						schemaList.add(providerSchema);
					}
				}
			}
			
			// Passing the zero-length array makes toArray allocate a String array of exactly the
			// list's size.
			return schemaList.toArray(schemas);
		}

		return schemas;
	}

	/**
	 * 加载主平台的数据源信息
	 * @return
	 */
	private DataSource loadPlatformDataSourceVo() {
		// With db.dbType=mysql and profile prod, the candidates are
		// conf/dataSource-platform-mysql-prod.xml, conf/dataSource-platform-prod.xml, then
		// conf/dataSource-platform.xml. Only failure of the last one throws.
		String dbType = AppUtil.getProperty("db.dbType", "mysql");
		String active=AppUtil.getProperty("spring.profiles.active", "dev");
		String xml = null;
		
		try {
			logger.debug("Loading datasource xml from {}.", String.format(XML_TYPE_PATH,dbType,active));
			xml = com.lc.ibps.base.core.util.FileUtil.readByClassPath(String.format(XML_TYPE_PATH,dbType,active));
		} catch (Exception e) {
			logger.debug("Don't exist datasource xml of {}.", String.format(XML_TYPE_PATH,dbType,active));
			
			try {
				logger.debug("Loading datasource xml from {}.", String.format(XML_PATH,active));
				xml = com.lc.ibps.base.core.util.FileUtil.readByClassPath(String.format(XML_PATH,active));
			} catch (Exception e1) {
				logger.debug("Don't exist datasource xml of {}.", String.format(XML_PATH,active));
				
				try {
					logger.debug("Loading datasource xml from {}.", DEFAULT_XML_PATH);
					xml = com.lc.ibps.base.core.util.FileUtil.readByClassPath(DEFAULT_XML_PATH);
				} catch (Exception e2) {
					throw new BaseException("Don't exist datasource xml of "+DEFAULT_XML_PATH+".");
				}
			}
		}
		
		List<DataSourceVo> dataSourceVos = DataSourceXmlUtil.toVos(xml);
		DataSourceVo resultDataSourceVo = null;
		
		// Each entry is copied into a fresh DataSourceVo. The validation query is adapted to that
		// entry's database type, and its password is decrypted when db.encrypt is true.
		for(Object vo:dataSourceVos) {
			DataSourceVo dataSourceVo = new DataSourceVo();
			BeanUtils.copyProperties(dataSourceVo, vo);
			logger.info("Loading datasource of {}",dataSourceVo.getDriverUrl());
			
			String validationQuery=(String)dataSourceVo.getVariables().getOrDefault("validationQuery", "SELECT 'x'");
			validationQuery=DbConstant.getValidationQuerySQL(dataSourceVo.getDbType(),validationQuery);
			dataSourceVo.getVariables().put("validationQuery", validationQuery);

			// If several entries are marked default, the last one wins. Because this keeps a
			// reference to the same copy, the password reset below still reaches it.
			if(dataSourceVo.getIsDefault()) {
				resultDataSourceVo = dataSourceVo;
			}
			
			// 密码设置
			String password=dataSourceVo.getPassword();
			
			//是否加密解密。
			if(isEncrypt()){
				password = EncryptUtil.decrypt(password);
			}
			// 重新设置
			dataSourceVo.setPassword(password);
		}

		if(BeanUtils.isNotEmpty(resultDataSourceVo)) {
			IDataSourceDefService dataSourceDefService = AppUtil.getBean(IDataSourceDefService.class);
			// A new DataSource is built from the chosen entry on every call.
			return dataSourceDefService.createDataSource(resultDataSourceVo);
		}else {
			throw new BaseException("主平台数据源未配置！无法进行Saas库升级操作！");
		}
	}
	
	/**
	 * 是否加密解密。
	 * 
	 *
	 * @return
	 */
	private boolean isEncrypt(){
		// Only a case-insensitive "true" enables decryption. Any other value means false.
		String encrypt= AppUtil.getProperty("db.encrypt", "false").toLowerCase();
		return Boolean.valueOf(encrypt);
	}

	/**
	 * Returns null when sql/upgrade/record.sql is not on the classpath, in which case record()
	 * writes nothing.
	 */
	private File getRecordFile(){
		if (BeanUtils.isNotEmpty(recordSqlFile)) {
			return recordSqlFile;
		}
		String recordSqlPath = "sql/upgrade/record.sql";
		
		URL url = URLUtil.getURL(recordSqlPath);
		if (BeanUtils.isNotEmpty(url)&&BeanUtils.isEmpty(recordSqlFile)) {
			logger.debug("Upgrade record of sql {}.", url.getFile());
			recordSqlFile=new File(url.getFile());
			return recordSqlFile;
		}
		
		return null;
	}
	
	private File getUniqueFile(){
		if (BeanUtils.isNotEmpty(uniqueSqlFile)) {
			return uniqueSqlFile;
		}
		String uniqueSqlPath = "sql/upgrade/unique.sql";
		
		URL url = URLUtil.getURL(uniqueSqlPath);
		if (BeanUtils.isNotEmpty(url)&&BeanUtils.isEmpty(uniqueSqlFile)) {
			logger.debug("Upgrade record of sql {}.", url.getFile());
			uniqueSqlFile=new File(url.getFile());
			return uniqueSqlFile;
		}
		
		return null;
	}
	
	/**
	 * The query receives one parameter, the SHA-256 of the unformatted script. It returns true
	 * when no row matches, meaning the script has not been recorded in that schema. Without
	 * unique.sql this returns false, so no upgrade script runs at all.
	 */
	private boolean unique(String templateScript,String schema) throws IOException{
		File uniqueFile=getUniqueFile();
		if(BeanUtils.isNotEmpty(uniqueFile)){
			String sha256=EncryptUtil.encryptSha256(templateScript);
			String unique=FileUtils.readFileToString(uniqueFile, "UTF-8");
			//切换租户库
			if(StringUtil.isNotBlank(schema)){
				// For a tenant, the query text is rewritten to address that schema's record table.
				unique=TenantSqlScriptUtil.formatSchemaForDML(unique, schema);
			}
			List<Map<String, Object>> datas = jdbcTemplate.queryForList(unique,sha256);
			return BeanUtils.isEmpty(datas);
		}else{
			return false;
		}
	}
	
	/**
	 * The statement receives the hash, the current time and the cause, which is empty on success
	 * or a stack trace on failure.
	 */
	private void record(String templateScript,String schema,String cause) throws IOException{
		File recordFile=getRecordFile();
		if(BeanUtils.isNotEmpty(recordFile)){
			String sha256=EncryptUtil.encryptSha256(templateScript);
			String record=FileUtils.readFileToString(recordFile, "UTF-8");
			//切换租户库
			if(StringUtil.isNotBlank(schema)){
				record=TenantSqlScriptUtil.formatSchemaForDML(record, schema);
			}
			jdbcTemplate.update(record,sha256,new Date(),cause);
		}
	}
	
	/**
	 * The first pass targets the default database with an empty schema. The second pass repeats
	 * the script for each tenant schema. The unique and record calls go through jdbcTemplate, not
	 * through the connection used to run the script.
	 */
	private void execute(File sqlFile, String type, String... schemas) throws SQLException, FileNotFoundException {
		// 先使用不切换上下文的方法执行正常的sql
		Connection connection = null;
		
		String templateScript = null;

		try {
			templateScript = FileUtils.readFileToString(sqlFile, "UTF-8");
			
			if(unique(templateScript,"")){
				connection = jdbcTemplate.getDataSource().getConnection();
				org.springframework.core.io.Resource resource = new StringResource(templateScript);
				ScriptUtils.executeSqlScript(connection, resource);
				
				record(templateScript, "", "");
				logger.debug("Execute sql file {} success.", sqlFile.getAbsolutePath());
			}
		} catch (Exception e) {
			// The check is repeated before recording the failure, so an already recorded hash is
			// not written twice. Errors while recording are only logged.
			try {
				if(unique(templateScript,"")){
					record(templateScript, "", ExceptionUtil.stacktraceToString(e));
				}
			} catch (Exception e1) {
				logger.warn("执行文件记录失败",e1);
			}
			logger.warn("执行初始化SQL失败", e);
		} finally {
			DataSourceUtils.releaseConnection(connection, jdbcTemplate.getDataSource());
		}
		
		// 切换上下文的方法执行sql
		try {
			if (BeanUtils.isNotEmpty(schemas)) {
				// The file is read again so this pass still has its text if the first pass failed
				// before or during reading.
				templateScript = FileUtils.readFileToString(sqlFile, "UTF-8");
				
				// One connection is shared by every schema in the loop and released in the finally
				// block below.
				connection = jdbcTemplate.getDataSource().getConnection();
				for (String schema : schemas) {
					String schemaScript=null;
					try {
						//映射为租户的下的sql
						if("ddl".equals(type)){
							schemaScript=TenantSqlScriptUtil.formatSchemaForDDL(templateScript, schema);
						}else if("dml".equals(type)){
							schemaScript=TenantSqlScriptUtil.formatSchemaForDML(templateScript, schema);
						}
						
						// The hash comes from the original script, so the schema-specific record
						// table is what tells tenants apart.
						if(unique(templateScript,schema)){
							org.springframework.core.io.Resource resource = new StringResource(schemaScript);
							ScriptUtils.executeSqlScript(connection, resource);
							
							record(templateScript, schema, "");
							logger.debug("Execute sql file {} of {} success.", sqlFile.getAbsolutePath(), schema);
						}
					} catch (Exception e) {
						try {
							if(unique(templateScript,schema)){
								record(templateScript, schema, ExceptionUtil.stacktraceToString(e));
							}
						} catch (Exception e1) {
							logger.warn("执行文件记录失败",e1);
						}
						logger.warn("执行初始化SQL失败", e);
					}
				}
			}
		} catch (Exception e) {
			// Only errors outside the per-schema handling, such as reading the file or getting the
			// connection, propagate from here.
			throw new BaseException("执行初始化SQL失败", e);
		} finally {
			DataSourceUtils.releaseConnection(connection, jdbcTemplate.getDataSource());
		}
	}
}

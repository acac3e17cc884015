/*
 * When tenancy is disabled and the table metadata reports no tables, runs every regular file in
 * the auto-DDL SQL directory for the current database type, then every file in the auto-DML
 * directory. Each file is read whole and executed as one script on a connection taken from the
 * injected JdbcTemplate's data source and released afterwards. A missing DDL directory ends the
 * run before the DML step. Any failure is rethrown as BaseException, so later files are not run.
 */
package com.lc.ibps.base.db.bootstrap;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.URLUtil;

import com.lc.ibps.base.core.bootstrap.AbstractInitializable;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.datasource.constants.DbConstant;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.resource.StringResource;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * <pre>
 * 描述：数据库初始化
 * </pre>
 */
@Lazy(false)
public class DatabaseInitializable extends AbstractInitializable {
	private final static Logger logger = LoggerFactory.getLogger(DatabaseInitializable.class);

	/**
	 * Consulted only for isEmpty(), which decides whether the bootstrap scripts run at all.
	 */
	@Resource
	private ITableMeta tableMeta;
	@Resource
	private JdbcTemplate jdbcTemplate;

	public DatabaseInitializable() {
		logger.debug(this.getClass().getSimpleName()+" init...");
	}
	
	@Override
	public int getOrder() {
		return 0;
	}
	
	@Override
	public String getType() {
		return "database";
	}

	@Override
	public long getDelay() {
		return -1;
	}

	@Override
	public void initialize() {
		// With tenancy enabled this initializer does nothing.
		if(!TenantUtil.isTenantEnabled()){
			execute();
		}
	}

	private void execute() {
		try {
			// Runs only when tableMeta.isEmpty() is true; a database that already has tables is
			// never touched.
			if(!tableMeta.isEmpty()) return;
			logger.warn("Initialize database cannot work under IDE environment!!!");
			logger.debug("Starting to initialize database------------------>");
			// 只获取自动sql文件下的文件
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					return FileUtil.isFile(file);
				}
			};
			// 执行创建表
			String dirCreate = DbConstant.getDirAutoDDLSQL(DbUtil.getCurDBtype());
			// A null URL means the directory could not be resolved, and nothing is executed.
			URL url = URLUtil.getURL(dirCreate);
			if(url==null){
				return;
			}
			
			logger.debug("Dir of create table sql {}.", url.getFile());
			File dirCreateFile = new File(url.getFile());
			// If the DDL directory is missing or not a directory, the method returns here, so the
			// DML step never runs either.
			if (FileUtil.exist(dirCreateFile) && FileUtil.isDirectory(dirCreateFile)) {
				// File.listFiles gives no ordering guarantee, so scripts run in whatever order the
				// file system returns.
				File[] createFiles = dirCreateFile.listFiles(filter);
				if(createFiles==null){
					return;
				}
				for (File createFile : createFiles) {
					// An exception here leaves the loop and is wrapped below, so remaining DDL
					// files and the whole DML step are skipped.
					execute(createFile);
					logger.debug("Execute sql file {} success.", createFile.getAbsolutePath());
				}
			} else {
				return;
			}
			// 执行初化始数据
			String dirInsert = DbConstant.getDirAutoDMLSQL(DbUtil.getCurDBtype());
			logger.debug("Dir of insert data sql {}.", dirInsert);
			url = URLUtil.getURL(dirInsert);
			
			if(url==null){
				return;
			}
			File dirInsertFile = new File(url.getFile());
			// Unlike the DDL step, a missing DML directory just falls through to the final log
			// line.
			if (FileUtil.exist(dirInsertFile) && FileUtil.isDirectory(dirInsertFile)) {
				File[] insertFiles = dirInsertFile.listFiles(filter);
				if(insertFiles==null){
					return;
				}
				for (File insertFile : insertFiles) {
					execute(insertFile);
					logger.debug("Execute sql file {} success.", insertFile.getAbsolutePath());
				}
			}
			logger.debug("Ending of initialize database------------------>");
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * ScriptUtils splits the text into statements using its default ";" separator and "--" comment
	 * prefix.
	 */
	private void execute(File sqlFile) throws SQLException, FileNotFoundException {
		Connection connection = null;
		try {
			connection = jdbcTemplate.getDataSource().getConnection();
			
			String templateScript = FileUtils.readFileToString(sqlFile, "UTF-8");
			// 使用不切换上下文方法执行正常的sql
			org.springframework.core.io.Resource resource = new StringResource(templateScript);
			ScriptUtils.executeSqlScript(connection, resource);
		} catch (Exception e) {
			throw new BaseException("执行初始化SQL失败", e);
		} finally {
			// DataSourceUtils.releaseConnection ignores a null connection, which covers a failure
			// in getConnection.
			DataSourceUtils.releaseConnection(connection, jdbcTemplate.getDataSource());
		}
	}
}

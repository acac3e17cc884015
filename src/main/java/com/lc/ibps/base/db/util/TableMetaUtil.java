/*
 * Resolves a data source by its alias and wraps it either as a bare JdbcTemplate or as the
 * table-metadata reader chosen for that database's type. Each call builds a new JdbcTemplate. Both
 * methods report a missing or failing data source as a DataSourceException carrying the alias.
 */
package com.lc.ibps.base.db.util;

import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.exception.DataSourceException;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 表的基础信息获取
 */
public class TableMetaUtil {
	private static final Logger logger = LoggerFactory.getLogger(TableMetaUtil.class);
	public static JdbcTemplate getJdbcTemplateByDsAlias(String dsAlias) {
		logger.info("getJdbcTemplateByDsAlias dsAlias: {}",dsAlias);
		DataSource ds = null; 
		try {
			ds = DataSourceUtil.getDataSourceByAlias(dsAlias); // 获取数据源
			if(ds == null) {
				// A null lookup is thrown here only to be caught below and rewrapped with the
				// alias message.
				throw new DataSourceException("数据源为空"); 
			}
		} catch (DataSourceException e) {
			 throw new DataSourceException(dsAlias+" 此数据源无效，请检查配置",e);
		}
		return new JdbcTemplate(ds);
	}
	
	public static BaseTableMeta getTableMetaByDsAlias(String dsAlias) {
		logger.info("getTableMetaByDsAlias dsAlias: {}",dsAlias);
		BaseTableMeta meta = null; 
		try {
			DataSource ds = DataSourceUtil.getDataSourceByAlias(dsAlias); // 获取数据源
			if(ds == null) {
				throw new DataSourceException("数据源为空"); 
			}
			// The reader is picked by the type DbUtil reports for the data source, and it gets its
			// template before being returned.
			meta = DatabaseFactory.getTableMetaByDbType(DbUtil.getDbTypeByDataSource(ds));
			meta.setJdbcTemplate(new JdbcTemplate(ds));
			return meta;
		} catch (DataSourceException e) {
			 throw new DataSourceException(dsAlias+" 此数据源无效，请检查配置",e);
		} catch (SQLException e) {
			 throw new DataSourceException(dsAlias+" 此数据源无效，请检查配置",e);
		} catch (Exception e) {
			 throw new DataSourceException(dsAlias+" 此数据源无效，请检查配置",e);
		}
	}
}

package com.lc.ibps.base.datasource.config;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import javax.sql.DataSource;

/**
 * 数据源定义服务
 */
public interface IDataSourceDefService {

	/**
	 * 按定义创建数据源
	 */
	DataSource createDataSource(DataSourceVo dataSourceVo);
}

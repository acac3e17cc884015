/*
 * Turns a DataSourceVo into a DataSource. The URL and credentials are always set, and the driver
 * class only when one is given. A validationQuery variable becomes Hikari's connection test query.
 */
package com.lc.ibps.base.datasource.config;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import javax.sql.DataSource;

import org.springframework.boot.jdbc.DataSourceBuilder;

import com.zaxxer.hikari.HikariDataSource;

/**
 * 用 Spring Boot 的 DataSourceBuilder 创建数据源；未给驱动类时按 url 推断
 */
public class DefaultDataSourceDefService implements IDataSourceDefService {

	@Override
	public DataSource createDataSource(DataSourceVo dataSourceVo) {
		DataSourceBuilder<?> builder = DataSourceBuilder.create()
				.url(dataSourceVo.getDriverUrl())
				.username(dataSourceVo.getUserName())
				.password(dataSourceVo.getPassword());
		if (StringUtil.isNotBlank(dataSourceVo.getDriverClass())) {
			builder.driverClassName(dataSourceVo.getDriverClass());
		}
		DataSource dataSource = builder.build();
		// getVariables is never null because DataSourceVo's setter swaps null for an empty map; a
		// missing key just gives null.
		Object validationQuery = dataSourceVo.getVariables().get("validationQuery");
		// Applied only when the builder produced a HikariDataSource; for any other pool type a
		// validationQuery variable is ignored.
		if (dataSource instanceof HikariDataSource && validationQuery != null && StringUtil.isNotBlank(validationQuery.toString())) {
			((HikariDataSource) dataSource).setConnectionTestQuery(validationQuery.toString());
		}
		return dataSource;
	}
}

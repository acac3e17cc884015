package com.lc.ibps.base.db.table.colmap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row to a map keyed by column label, looked up case-insensitively.
 */
@SuppressWarnings("rawtypes")
public class MapRowMapper implements RowMapper<Map> {

	private final ColumnMapRowMapper columnMapRowMapper = new ColumnMapRowMapper();

	@Override
	public Map mapRow(ResultSet rs, int rowNum) throws SQLException {
		return columnMapRowMapper.mapRow(rs, rowNum);
	}
}

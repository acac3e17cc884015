/*
 * Base for read-side data access by id, by latest record or by named SQL key, plus a small fluent
 * builder for parameter maps.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询的Dao。
 */
public abstract class AbstractQueryDao<PK extends Serializable, P extends PO<PK>> {

	public abstract P get(PK id);

	public abstract P getLast();

	public abstract P getByKey(String sqlKey);

	public abstract P getByKey(String sqlKey, Object params);

	/**
	 * 参数构造：b().a("ids", ids).p()
	 */
	protected ParamBuilder b() {
		return new ParamBuilder();
	}

	public static class ParamBuilder {
		private final Map<String, Object> params = new HashMap<>();

		/**
		 * A repeated key overwrites the earlier value, and p() returns the builder's own map.
		 */
		public ParamBuilder a(String key, Object value) {
			params.put(key, value);
			return this;
		}

		public Map<String, Object> p() {
			return params;
		}
	}
}

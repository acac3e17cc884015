/*
 * Base for write-side data access. Subclasses implement creating, updating and deleting one entity
 * type and expose the validator used for unique-value checks. The idGenerator field is protected,
 * so subclasses can use or replace it.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.base.framework.id.IdGenerator;
import com.lc.ibps.base.framework.id.UniqueIdGenerator;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;

import java.io.Serializable;

/**
 * 写操作的Dao。
 */
public abstract class AbstractDao<PK extends Serializable, T extends PO<PK>> {

	/**
	 * 新增时为空主键生成值。默认生成字符串主键；主键不是String的子类须换成自己的生成器。
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected IdGenerator<PK> idGenerator = (IdGenerator) new UniqueIdGenerator();

	public abstract void create(T entity);

	public abstract void update(T entity);

	public abstract void delete(PK id);

	/**
	 * Generic varargs need the unchecked suppression, and a call with no ids passes an empty
	 * array.
	 */
	@SuppressWarnings("unchecked")
	public abstract void deleteByIds(PK... ids);

	public abstract UniquePropertyValidator getUniquePropertyValidator();
}

/*
 * Base persistent object that carries a generic id plus creation and update audit data, an IP, a
 * tenant id and a database type. All of them are protected properties that subclasses can read
 * directly and others reach through the accessors.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 持久化对象基类，带主键与公共字段。
 */
public abstract class AbstractPo<PK extends Serializable> implements PO<PK>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as null and nothing in this class fills one, so creation and update code
	 * has to set them.
	 */
	protected PK id;
	protected Date createTime;
	protected String createBy;
	protected Date updateTime;
	protected String updateBy;
	protected String ip;
	protected String tenantId;
	protected String dbType;

	/**
	 * getId and setId implement PO, the contract the DAOs bind their entity type to.
	 */
	@Override
	public PK getId() {
		return id;
	}

	@Override
	public void setId(PK id) {
		this.id = id;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
}

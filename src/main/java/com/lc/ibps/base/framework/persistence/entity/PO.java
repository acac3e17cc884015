/*
 * Minimal entity contract: an identifier of serializable type PK that can be read and set.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * 持久化对象。
 */
public interface PO<PK extends Serializable> {

	PK getId();

	void setId(PK id);
}

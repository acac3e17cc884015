/*
 * Supplies a primary key value of type PK on each getId call.
 */
package com.lc.ibps.base.framework.id;

import java.io.Serializable;

/**
 * 主键生成器。
 */
public interface IdGenerator<PK extends Serializable> {

	PK getId();
}

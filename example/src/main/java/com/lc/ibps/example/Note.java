/*
 * Holds only the name column; the id, creator and creation time that the example prints come from
 * AbstractPo.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * A row of example_note.
 */
public class Note extends AbstractPo<String> {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Adds a note's name and code to the base entity's fields; the no-argument constructor leaves both
 * null, and the two-argument one sets them.
 */
package com.lc.ibps.test;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * The tests' entity, stored in test_note (see TestNotes.createTable).
 */
public class TestNote extends AbstractPo<String> {
	private static final long serialVersionUID = 1L;

	private String name;
	private String code;

	public TestNote() {
	}

	public TestNote(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

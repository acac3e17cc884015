/*
 * Spring Resource whose content is an in-memory string served as UTF-8 bytes.
 */
package com.lc.ibps.base.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.AbstractResource;

/**
 * 以字符串为内容的资源（UTF-8字节）。
 */
public class StringResource extends AbstractResource {
	private final String content;

	public StringResource(String content) {
		this.content = content;
	}

	@Override
	public InputStream getInputStream() {
		// Each call returns a new stream, so the resource can be read any number of times.
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getDescription() {
		return "String resource";
	}
}

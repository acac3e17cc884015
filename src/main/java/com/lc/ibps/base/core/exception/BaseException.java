/*
 * Unchecked platform exception; InitializableRunner and JacksonUtil use it to rethrow checked
 * exceptions without declaring them.
 */
package com.lc.ibps.base.core.exception;

/**
 * 平台基础异常（非受检）。
 */
public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}

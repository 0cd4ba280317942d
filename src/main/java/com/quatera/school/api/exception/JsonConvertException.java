/*
 * Unchecked wrapper around the underlying cause, so callers need not declare or catch it.
 */
package com.quatera.school.api.exception;

/**
 * JSONのSerialize/Desrializeに失敗した場合に発生する例外
 */
public class JsonConvertException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public JsonConvertException(Throwable cause) {
		super(cause);
	}
}

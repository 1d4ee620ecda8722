/*
 * Checked exception for failures in the REST processing flow, built either from a message or by
 * wrapping a cause.
 */
package org.brivibex.web;

/**
 * 类描述：rest 流程异常
 */
public class RestException extends Exception{
	private static final long serialVersionUID = 1L;

	public RestException(String message) {
		super(message);
	}
	public RestException(Throwable cause) {
		super(cause);
	}
}

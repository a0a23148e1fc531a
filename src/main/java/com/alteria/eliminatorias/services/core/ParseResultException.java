/*
 * Checked exception signalling that a response body could not be parsed; JsonParser wraps the
 * JSONException as its cause, and ServiceAction turns it into a ServiceException.
 */
package com.alteria.eliminatorias.services.core;

public class ParseResultException extends Exception {

	private static final long serialVersionUID = -687434233700105819L;
	public ParseResultException() {
		super();
	}
	public ParseResultException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public ParseResultException(String detailMessage) {
		super(detailMessage);
	}
	public ParseResultException(Throwable throwable) {
		super(throwable);
	}
	
}

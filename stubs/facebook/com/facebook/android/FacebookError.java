/*
 * Stand-in for FacebookError of the com.facebook.android SDK, used by the app and its tests; not
 * the real SDK. An error answered by the (stand-in) Graph API or sign-in.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}

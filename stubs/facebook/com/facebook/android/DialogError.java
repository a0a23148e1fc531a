/*
 * Stand-in for DialogError of the com.facebook.android SDK, used by the app and its tests; not the
 * real SDK. A sign-in dialog that could not be shown or completed.
 */
package com.facebook.android;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}

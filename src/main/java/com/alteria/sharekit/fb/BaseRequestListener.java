/*
 * Implements the four failure callbacks of AsyncFacebookRunner.RequestListener, each logging the
 * message and stack trace under the ShareKit tag and ignoring the state object. Subclasses are
 * left with onComplete only.
 */
package com.alteria.sharekit.fb;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A request listener for callers that only care about the answer: subclasses implement onComplete,
 * the failures are logged.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	private static final String tag = "ShareKit";

	/**
	 * AsyncFacebookRunner calls its listeners on its own background thread, so an override that
	 * touches views has to post to the main thread.
	 */
	public void onFacebookError(FacebookError e, Object state) {
		Log.e(tag, "Facebook error: " + e.getMessage(), e);
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e(tag, "Resource not found: " + e.getMessage(), e);
	}

	public void onIOException(IOException e, Object state) {
		Log.e(tag, "Network error: " + e.getMessage(), e);
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(tag, "Invalid URL: " + e.getMessage(), e);
	}
}

/*
 * Stand-in for AsyncFacebookRunner of the com.facebook.android SDK, used by the app and its tests;
 * not the real SDK. It also plays the Graph API, in process: with a token granted by the stand-in
 * sign-in (Facebook.authorize), "me" answers the user's id and a "me/feed" POST is recorded in
 * POSTS and answers the new post's id. Like the SDK, each request runs on a background thread and
 * its listener is called there.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AsyncFacebookRunner {

	/**
	 * The parameters of every "me/feed" POST, in order (copies, so a test can read them).
	 */
	public static final List<Bundle> POSTS = Collections.synchronizedList(new ArrayList<Bundle>());

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * A GET of graphPath.
	 */
	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	/**
	 * Runs the request on a new thread and gives its answer (a JSON text, which may hold an
	 * "error") to listener.onComplete with state.
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				// Only onComplete is ever called here; the SDK also calls onIOException,
				// onFileNotFoundException or onMalformedURLException when its HTTP request fails.
				listener.onComplete(graph(graphPath, parameters, httpMethod), state);
			}
		}.start();
	}

	private String graph(String graphPath, Bundle parameters, String httpMethod) {
		String userId = fb.isSessionValid() ? Facebook.userOf(fb.getAccessToken()) : null;
		if (userId == null) {
			return error("An active access token must be used to query information about the current user.", "OAuthException");
		}
		if (graphPath.equals("me") && httpMethod.equals("GET")) {
			return "{\"id\":" + JSONObject.quote(userId) + "}";
		}
		if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
			int number;
			synchronized (POSTS) {
				POSTS.add(new Bundle(parameters));
				number = POSTS.size();
			}
			return "{\"id\":" + JSONObject.quote(userId + "_" + number) + "}";
		}
		return error("Unsupported " + httpMethod + " request to " + graphPath, "GraphMethodException");
	}

	private static String error(String message, String type) {
		return "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":" + JSONObject.quote(type) + "}}";
	}

	/**
	 * Told the outcome of a request, on the request's thread.
	 */
	public static interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFileNotFoundException(FileNotFoundException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}
}

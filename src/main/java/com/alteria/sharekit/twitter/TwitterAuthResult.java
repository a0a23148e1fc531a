/*
 * Holds an immutable token and secret pair, either empty or filled, and reports a session only
 * when both values are present and non-empty.
 */
package com.alteria.sharekit.twitter;

/**
 * The outcome of a Twitter sign-in: the access token and secret, or nothing when the user is not
 * signed in.
 */
public class TwitterAuthResult {
	private final String token;
	private final String secret;

	/**
	 * Not signed in.
	 */
	public TwitterAuthResult() {
		// Both fields are null here, so isAuthenticated is false and the getters return null for
		// this empty result.
		this(null, null);
	}

	public TwitterAuthResult(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	/**
	 * True when there is a token and a secret. TwitterSessionStore gives "" for a missing value,
	 * so empty strings count as no session too.
	 */
	public boolean isAuthenticated() {
		return token != null && token.length() > 0 && secret != null && secret.length() > 0;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}

/*
 * Stand-in for the Facebook class of the com.facebook.android SDK, used by the app and its tests;
 * not the real SDK. It holds the session like the SDK does, but its sign-in needs no network and
 * no user: authorize grants a token at once. The tokens it grants are the ones AsyncFacebookRunner
 * (the stand-in of the Graph API) accepts.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Facebook {

	/**
	 * The request code of a sign-in started without one.
	 */
	private static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

	/**
	 * How long a granted token lasts, in seconds (60 days).
	 */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60;

	/**
	 * The signed-in user of the stand-in service, the same for every sign-in.
	 */
	static final String USER_ID = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));

	/**
	 * Tokens granted by the stand-in sign-in, with the user each one belongs to.
	 */
	private static final Map<String, String> grantedTokens = new ConcurrentHashMap<String, String>();

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	private int mAuthActivityCode;
	private DialogListener mAuthDialogListener;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Signs in with the default activity code.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, DEFAULT_AUTH_ACTIVITY_CODE, listener);
	}

	/**
	 * Signs the user in. There is no Facebook app to hand the sign-in to, so (as the SDK does when
	 * single sign-on is not available) it goes to the sign-in dialog, which here approves the app
	 * at once: a token is granted and the listener's onComplete gets "access_token" and
	 * "expires_in". An app without an id cannot sign in and gets onError.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mAuthActivityCode = activityCode;
		mAuthDialogListener = listener;
		if (mAppId == null || mAppId.length() == 0) {
			listener.onError(new DialogError("Invalid application ID"));
			return;
		}
		// activity and permissions are ignored in this stub; the SDK starts single sign-on or its
		// dialog from activity and asks for those permissions.
		String token = mAppId + "|" + UUID.randomUUID().toString().replace("-", "");
		grantedTokens.put(token, USER_ID);
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME));
		setSession(values);
		listener.onComplete(values);
	}

	/**
	 * Hands an activity result to a pending sign-in: RESULT_OK with "access_token" (and
	 * "expires_in") completes it, an "error" extra fails it, anything else cancels it. Results
	 * for other request codes are ignored.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != mAuthActivityCode || mAuthDialogListener == null) {
			return;
		}
		DialogListener listener = mAuthDialogListener;
		Bundle values = data != null ? data.getExtras() : null;
		if (resultCode == Activity.RESULT_OK && values != null && values.getString("access_token") != null) {
			setSession(values);
			listener.onComplete(values);
		} else if (values != null && values.getString("error") != null) {
			listener.onFacebookError(new FacebookError(values.getString("error")));
		} else {
			listener.onCancel();
		}
	}

	private void setSession(Bundle values) {
		mAccessToken = values.getString("access_token");
		String expiresIn = values.getString("expires_in");
		if (expiresIn == null || expiresIn.equals("0")) {
			mAccessExpires = 0;
		} else {
			mAccessExpires = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
	}

	/**
	 * True while there is a token that has not expired (an expiry of 0 never expires).
	 */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	/**
	 * The user a token was granted to, or null for a token the stand-in never granted.
	 */
	static String userOf(String token) {
		return token != null ? grantedTokens.get(token) : null;
	}

	/**
	 * Told the outcome of the sign-in dialog.
	 */
	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}
}

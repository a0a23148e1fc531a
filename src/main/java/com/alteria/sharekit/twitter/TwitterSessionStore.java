package com.alteria.sharekit.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Keeps the OAuth token and secret in the private "twitter-session" preferences file.
 */
public class TwitterSessionStore {
	private static final String PREFERENCE_KEY = "twitter-session";
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";
	private static final String tag = "TwitterSessionStore";

	/**
	 * returns an array of strings with the token in the first position and the token_secret in the second one. If any of the values is not set, it is set to
	 * an empty string.
	 */
	public static String[] read(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

		String token = sharedPreferences.getString(TOKEN, "");
		String tokenSecret = sharedPreferences.getString(TOKEN_SECRET, "");

		// Entries are never null. Missing keys come back as "", which callers test to detect that
		// there is no session.
		return new String[] { token, tokenSecret };
	}

	public static void write(Context context, String token, String tokenSecret) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

		Log.i(tag, "Writing token and secret to preferences");
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TOKEN, token);
		editor.putString(TOKEN_SECRET, tokenSecret);
		// commit writes synchronously, so a read right after this returns the new values.
		editor.commit();
	}

	public static void clearCredentials(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// After this, read returns two empty strings.
		editor.remove(TOKEN);
		editor.remove(TOKEN_SECRET);
		editor.commit();
	}
}

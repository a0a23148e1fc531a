/*
 * Keeps the Facebook session in one private preferences file. save stores the token and its
 * expiry, saveFBId stores the user's id under its own key, and clear empties the whole file. Each
 * write uses commit, so it reaches disk before the method returns.
 */
package com.alteria.sharekit.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session (access token and its expiry) and the user's id in the private
 * "facebook-session" preferences file.
 */
public class FacebookSessionStore {
	private static final String PREFERENCE_KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String FB_ID = "fb_id";
	private static final String tag = "FacebookSessionStore";

	public static void save(Facebook session, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

		Log.i(tag, "Writing the Facebook session to preferences");
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TOKEN, session.getAccessToken());
		// The expiry is stored as the long getAccessExpires returns, so it has to be read back
		// with getLong.
		editor.putLong(EXPIRES, session.getAccessExpires());
		editor.commit();
	}

	public static void saveFBId(Context context, String id) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(FB_ID, id);
		editor.commit();
	}

	/**
	 * Removes the session and the user's id.
	 */
	public static void clear(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removes every key in the file, the user's id included, not only the session keys.
		editor.clear();
		editor.commit();
	}
}

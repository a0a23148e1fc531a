/*
 * Stand-in for Util of the com.facebook.android SDK, used by the app and its tests; not the real
 * SDK. Reads the answers of the (stand-in) Graph API.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/**
	 * Parses a Graph API answer. An answer with an "error" (an object with a "message", or a
	 * plain text) raises FacebookError with that message.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// A bare "false" answer throws JSONException here, FacebookError in the SDK.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			Object error = json.get("error");
			if (error instanceof JSONObject) {
				throw new FacebookError(((JSONObject) error).optString("message"));
			}
			throw new FacebookError(error.toString());
		}
		return json;
	}
}

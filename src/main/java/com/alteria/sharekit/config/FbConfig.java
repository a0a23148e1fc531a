/*
 * One stateless check: validateAppId accepts any non-empty string free of whitespace characters.
 */
package com.alteria.sharekit.config;

/**
 * Checks on the Facebook configuration handed to the share kit.
 */
public class FbConfig {

	/**
	 * An app id is the identifier the app was registered with: a single word. A missing id (for
	 * instance an extra the caller did not pass), an empty one or one with blanks cannot name an
	 * app, so sharing stays off for it.
	 * 
	 * @param appId the Facebook app id, may be null
	 * @return true if the id can be used to sign in and share
	 */
	public static boolean validateAppId(String appId) {
		if (appId == null || appId.length() == 0) {
			return false;
		}
		// Character.isWhitespace also matches tabs and line breaks, but not the no-break space
		// U+00A0, which therefore passes.
		for (int i = 0; i < appId.length(); i++) {
			if (Character.isWhitespace(appId.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}

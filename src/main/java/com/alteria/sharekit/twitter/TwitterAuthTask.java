package com.alteria.sharekit.twitter;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

/**
 * The Twitter sign-in and the way its result is handed back to the caller.
 */
public class TwitterAuthTask {

	/**
	 * Told the outcome of a sign-in task, on the main thread.
	 */
	public interface TwitterAuth {
		/**
		 * The user is signed in; result holds the access token and secret.
		 */
		public void setAuthenticated(TwitterAuthResult result);

		/**
		 * The sign-in did not finish: the request token, and the Twitter instance that asked for
		 * it, are kept so an access token can still be asked for when the callback URL comes back
		 * with an oauth_verifier.
		 */
		public void setRequestToken(RequestToken requestToken, Twitter twitter);
	}
}

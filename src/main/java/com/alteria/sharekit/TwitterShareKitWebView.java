/*
 * Only holds the extra names: callers put the consumer key, secret and callback URL under these
 * keys, and TwitterOAuthActivity reads them back in onCreate.
 */
package com.alteria.sharekit;

/**
 * Twitter sharing with the sign-in page shown in a WebView (TwitterOAuthActivity).
 */
public class TwitterShareKitWebView {

	/**
	 * Keys of the extras TwitterOAuthActivity is started with.
	 */
	public static class Params {
		public static final String pConsumerKey = "pConsumerKey";
		public static final String pConsumerSecret = "pConsumerSecret";
		public static final String pCallbackUrl = "pCallbackUrl";
	}
}

/*
 * Runs the OAuth sign-in inside the app. onCreate reads the consumer key, secret and callback URL
 * from the intent, fetches a request token on a background thread and then loads its authorization
 * page. OAuthWebViewClient catches any navigation to the callback URL and hands it to onCallback,
 * which trades the verifier for an access token on another thread. Every path (success, failure or
 * back press) ends in finishWithResult, and resultSent lets it act only once. twitter and
 * requestToken are written and read only on the main thread.
 */
package com.alteria.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alteria.sharekit.twitter.TwitterAuthTaskWebView;
import com.alteria.sharekit.twitter.TwitterSessionStore;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Shows Twitter's sign-in page in a WebView. When the page sends the browser to the callback URL,
 * the oauth_verifier it carries is traded for an access token, which is stored with
 * TwitterSessionStore. The result (RESULT_OK, or RESULT_CANCELED when the sign-in fails or the
 * user goes back) is broadcast to TwitterAuthTaskWebView, which waits for it.
 * 
 * Started with the extras of TwitterShareKitWebView.Params. TwitterAuthTaskWebView holds the
 * serial AsyncTask executor while it waits, so the network calls here run on plain threads.
 */
public class TwitterOAuthActivity extends Activity {

	private static final String tag = "TwitterOAuthActivity";

	private WebView webView;
	private String callbackUrl;
	private Twitter twitter;
	private RequestToken requestToken;
	/**
	 * Guards finishWithResult, so a back press racing a background result cannot broadcast twice
	 * or finish twice.
	 */
	private boolean resultSent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final String consumerKey = intent.getStringExtra(TwitterShareKitWebView.Params.pConsumerKey);
		final String consumerSecret = intent.getStringExtra(TwitterShareKitWebView.Params.pConsumerSecret);
		callbackUrl = intent.getStringExtra(TwitterShareKitWebView.Params.pCallbackUrl);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new OAuthWebViewClient());
		setContentView(webView);

		// Android forbids network I/O on the main thread, so the request token is fetched here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Twitter tw = new TwitterFactory().getInstance();
					tw.setOAuthConsumer(consumerKey, consumerSecret);
					final RequestToken token = tw.getOAuthRequestToken(callbackUrl);
					// The results are published on the main thread, where onCallback reads them. A
					// callback that arrives before this runs finds requestToken null and cancels.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							twitter = tw;
							requestToken = token;
							Log.i(tag, "Loading the Twitter sign-in page");
							webView.loadUrl(token.getAuthorizationURL());
						}
					});
				} catch (TwitterException e) {
					Log.w(tag, "Could not get a Twitter request token " + e.getMessage());
					finishOnUiThread(RESULT_CANCELED);
				}
			}
		}).start();
	}

	/**
	 * Watches the pages the sign-in goes through for the callback URL.
	 */
	private class OAuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// startsWith rather than equals, because the callback comes back with query parameters
			// appended to it.
			if (callbackUrl != null && url.startsWith(callbackUrl)) {
				onCallback(Uri.parse(url));
				// Returning true stops the WebView from loading the callback URL itself.
				return true;
			}
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24 and later call this overload; it forwards to the String version so both share
			// one check.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}
	}

	/**
	 * The callback URL has an oauth_verifier when the user allowed the app ("denied" otherwise).
	 */
	private void onCallback(Uri uri) {
		final String verifier = uri.getQueryParameter("oauth_verifier");
		// A null requestToken means the callback came before the token fetch had been published on
		// the main thread.
		if (verifier == null || requestToken == null) {
			Log.i(tag, "Twitter sign-in not allowed");
			finishWithResult(RESULT_CANCELED);
			return;
		}
		// Copied into finals for the anonymous thread. The fields are only set on the main thread,
		// which is where this runs.
		final Twitter tw = twitter;
		final RequestToken token = requestToken;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = tw.getOAuthAccessToken(token, verifier);
					// The session is written before the RESULT_OK broadcast goes out, so it is
					// already stored when the receiver learns of success.
					TwitterSessionStore.write(TwitterOAuthActivity.this, accessToken.getToken(), accessToken.getTokenSecret());
					finishOnUiThread(RESULT_OK);
				} catch (TwitterException e) {
					Log.w(tag, "Could not get the Twitter access token " + e.getMessage());
					finishOnUiThread(RESULT_CANCELED);
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling, so the activity always closes through
		// finishWithResult and the waiting task hears RESULT_CANCELED.
		finishWithResult(RESULT_CANCELED);
	}

	private void finishOnUiThread(final int result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finishWithResult(result);
			}
		});
	}

	/**
	 * Tells TwitterAuthTaskWebView the result, once, and closes the page. The receiver is not
	 * exported, so the broadcast is limited to this app.
	 */
	private void finishWithResult(int result) {
		if (resultSent) {
			return;
		}
		resultSent = true;
		Intent intent = new Intent(TwitterAuthTaskWebView.ACTION_TWITTER_OAUTH_FINISHED);
		intent.putExtra("pRESULT", result);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
}

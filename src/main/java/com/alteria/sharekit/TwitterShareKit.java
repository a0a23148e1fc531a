/*
 * Coordinates one tweet around sign-in. shareOnTwitter parks the message and starts
 * TwitterAuthTaskWebView with this object as its TwitterAuth. The task reports back through
 * setAuthenticated, which sends at once, or through setRequestToken, which keeps the token for
 * onNewIntent to finish the exchange when the callback URL reopens the app. Both routes end in
 * sendTweet, which consumes the waiting message and runs TwitterSendTweetTask, whose result
 * reaches the callback.
 */
package com.alteria.sharekit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.alteria.sharekit.twitter.TwitterAuthResult;
import com.alteria.sharekit.twitter.TwitterAuthTask;
import com.alteria.sharekit.twitter.TwitterAuthTaskWebView;
import com.alteria.sharekit.twitter.TwitterSendTweetTask;
import com.alteria.sharekit.twitter.TwitterSessionStore;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Class that enables sharing on Twitter. A share first runs TwitterAuthTaskWebView, which reuses
 * the stored session or signs the user in, and then sends the message as a tweet. The result of
 * the tweet goes to the callback.
 */
public class TwitterShareKit implements TwitterAuthTask.TwitterAuth {

	private static final String tag = "ShareKit";

	private final Context context;
	private final String consumerKey;
	private final String consumerSecret;
	private final String callbackUrl;
	private final TwitterSendTweetTask.TwitterSendTweetResultCallback callback;

	/**
	 * The message waiting for the sign-in to finish.
	 */
	private String pendingMsg;

	/**
	 * Kept from a sign-in that did not finish, for onNewIntent.
	 */
	private RequestToken requestToken;
	/**
	 * Kept with requestToken because it carries the consumer key and secret that the exchange in
	 * onNewIntent uses.
	 */
	private Twitter twitter;

	public TwitterShareKit(Context ctx, String consumerKey, String consumerSecret, String callbackUrl, TwitterSendTweetTask.TwitterSendTweetResultCallback callback) {
		this.context = ctx;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.callbackUrl = callbackUrl;
		this.callback = callback;
	}

	/**
	 * Tweets msg (cut to 140 characters by TwitterSendTweetTask). The sign-in task checks the
	 * stored session against the API and only shows the sign-in page when there is none, or when
	 * the API no longer accepts it.
	 */
	public void shareOnTwitter(String msg) {
		// The message is held until the sign-in reports back through setAuthenticated or
		// onNewIntent.
		pendingMsg = msg;
		new TwitterAuthTaskWebView(context, consumerKey, consumerSecret, callbackUrl, this).execute();
	}

	@Override
	public void setAuthenticated(TwitterAuthResult result) {
		Log.i(tag, "Signed in to Twitter, sending the tweet");
		sendTweet(result.getToken(), result.getSecret());
	}

	@Override
	public void setRequestToken(RequestToken requestToken, Twitter twitter) {
		Log.i(tag, "Twitter sign-in not finished, keeping the request token");
		this.requestToken = requestToken;
		this.twitter = twitter;
	}

	/**
	 * Finishes a sign-in that came back to the app through the callback URL: the oauth_verifier
	 * of the intent's data, with the kept request token, is traded for an access token off the
	 * main thread; the token is stored and the waiting message is sent.
	 */
	public void onNewIntent(Intent intent) {
		Uri uri = intent.getData();
		final String verifier = uri != null ? uri.getQueryParameter("oauth_verifier") : null;
		// Returns quietly when the intent has no verifier or no sign-in is pending, as with a
		// denied sign-in or a second delivery of the same intent.
		if (verifier == null || requestToken == null) {
			Log.w(tag, "No Twitter sign-in to finish");
			return;
		}
		final RequestToken token = requestToken;
		final Twitter tw = twitter;
		// Cleared before the exchange starts, so the same request token is never traded twice even
		// if onNewIntent runs again.
		requestToken = null;
		twitter = null;
		// The thread pool, since the serial executor may be held by a sign-in task.
		new AsyncTask<Void, Void, AccessToken>() {
			@Override
			protected AccessToken doInBackground(Void... params) {
				try {
					return tw.getOAuthAccessToken(token, verifier);
				} catch (TwitterException e) {
					Log.w(tag, "Could not get the Twitter access token " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(AccessToken accessToken) {
				// A failed exchange reports failure through the tweet callback and skips
				// sendTweet, so pendingMsg keeps its value.
				if (accessToken == null) {
					callback.sendTweetCallback(false, "No se ha podido autenticar en Twitter. Intente mas tarde.");
					return;
				}
				// Stored before sending, so the next share finds this session.
				TwitterSessionStore.write(context, accessToken.getToken(), accessToken.getTokenSecret());
				sendTweet(accessToken.getToken(), accessToken.getTokenSecret());
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void sendTweet(String token, String secret) {
		// Read and cleared before the task starts, so a later sign-in cannot send the same message
		// again.
		String msg = pendingMsg;
		pendingMsg = null;
		new TwitterSendTweetTask(context, callback).execute(msg, token, secret);
	}
}

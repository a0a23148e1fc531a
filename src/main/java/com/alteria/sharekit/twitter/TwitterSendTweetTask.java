/*
 * Posts a status update with twitter4j on a background thread and reports success, or a fixed
 * Spanish error message, to a callback on the main thread. doInBackground expects the message,
 * token and secret as its three parameters. A non-null result signals success and null signals
 * failure. sendTweet can also be called on its own and signs with TwitterAuthTaskWebView's static
 * consumer keys.
 */
package com.alteria.sharekit.twitter;

import android.content.Context;
import android.os.AsyncTask;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterSendTweetTask extends AsyncTask<String, Void, TwitterAuthResult> {
	private static final int MAX_TWEET_LENGTH = 140;
	private TwitterSendTweetResultCallback cb;

	public interface TwitterSendTweetResultCallback {
		public void sendTweetCallback(boolean success, String errorMsg);
	}

	public TwitterSendTweetTask(Context ctx, TwitterSendTweetResultCallback cb) {
		this.cb = cb;
	}

	@Override
	protected TwitterAuthResult doInBackground(String... params) {
		String tweetMsg = params[0];
		String token = params[1];
		String secret = params[2];
		
		// A null message skips sending and reports failure. Any exception from sendTweet is caught
		// and likewise ends in null.
		if (tweetMsg != null) {
			try {
				sendTweet(tweetMsg, token, secret);
				return new TwitterAuthResult(token, secret);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public static void sendTweet(String msg, String token, String secret) throws Exception {
		AccessToken accessToken = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TwitterAuthTaskWebView.CONSUMER_KEY_TO_USE, TwitterAuthTaskWebView.CONSUMER_SECRET_TO_USE);
		twitter.setOAuthAccessToken(accessToken);
		// Messages over 140 characters are cut to their first 140; for example, a 150-character
		// message loses its last 10.
		twitter.updateStatus(msg != null && msg.length() > MAX_TWEET_LENGTH ? msg.substring(0, MAX_TWEET_LENGTH) : msg);
	}

	@Override
	protected void onPostExecute(TwitterAuthResult res) {
		if (res != null) {
			cb.sendTweetCallback(true, "");
		} else {
			cb.sendTweetCallback(false, "El mensaje no ha podido enviarse. Intente mas tarde.");
		}
	}
}

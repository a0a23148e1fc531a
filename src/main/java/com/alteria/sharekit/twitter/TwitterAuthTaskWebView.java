/*
 * Runs Twitter OAuth sign-in on a background thread while a cancelable progress dialog is shown.
 * doInBackground first checks the credentials saved in TwitterSessionStore with a live API call.
 * If that fails, it fetches a request token, starts TwitterOAuthActivity and blocks until the
 * broadcast receiver registered in the constructor reports that activity's result. The outcome
 * then reaches the TwitterAuthTask.TwitterAuth callback on the main thread.
 */
package com.alteria.sharekit.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alteria.sharekit.TwitterOAuthActivity;
import com.alteria.sharekit.TwitterShareKitWebView;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAuthTaskWebView extends AsyncTask<Void, Void, TwitterAuthResult> {

	private static final String tag = "TwitterAuthTask";
	public static final String CALLBACK_SCHEME = "mitv";
	public static final String CALLBACK_URL = CALLBACK_SCHEME + "://callback";
	public static final String REQUEST_URL = "http://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL = "http://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "http://api.twitter.com/oauth/authorize";
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final int TWITTER_REQUEST_CODE = 2323;
	public static final String ACTION_TWITTER_OAUTH_FINISHED = "com.alteria.eliminatorias.android.twitter_oauth";
	
	/**
	 * These are static, so each constructor call replaces the keys and callback URL for
	 * isAuthenticated, TwitterSendTweetTask.sendTweet and every other instance.
	 */
	static String CONSUMER_KEY_TO_USE = CONSUMER_KEY; //twitter key
	static String CONSUMER_SECRET_TO_USE = CONSUMER_SECRET; //twitter secret;
	private static String CALLBACK_URL_TO_USE = CALLBACK_URL;

	protected ProgressDialog dialog;
	private final Context ctx;
	private Twitter twitter;
	private RequestToken requestToken;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Volatile because the receiver sets it on the main thread while waitForActivityToFinish reads
	 * it on the background thread. Since authResult is written just before it, a reader that sees
	 * true also sees that authResult.
	 */
	private volatile boolean activityFinished;
	/**
	 * Stays 0, which is Activity.RESULT_CANCELED, until a broadcast arrives, so an interrupted
	 * wait takes the unauthenticated branch in doInBackground.
	 */
	protected int authResult;
	private final TwitterAuthTask.TwitterAuth callback;

	public TwitterAuthTaskWebView(Context ctx, String consumerKey, String consumerSecret, String callbackUrl, TwitterAuthTask.TwitterAuth callback) {
		this.ctx = ctx;
		CONSUMER_KEY_TO_USE = consumerKey;
		CONSUMER_SECRET_TO_USE = consumerSecret;
		CALLBACK_URL_TO_USE = callbackUrl;
		this.callback = callback;
		
		IntentFilter filter = new IntentFilter(ACTION_TWITTER_OAUTH_FINISHED);
		// Registered here in the constructor and unregistered in onPostExecute or onCancelled.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra reads as RESULT_CANCELED, so the task then reports not
				// authenticated.
				authResult = intent.getIntExtra("pRESULT", Activity.RESULT_CANCELED);
				activityFinished = true;
			}
		};
		// On API 33 and later the flag keeps the receiver from getting broadcasts sent by other
		// apps; older versions only have the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ctx.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(broadcastReceiver, filter);
		}
	}

	/**
	 * Returns true is the user is authenticated in Twitter, false otherwise. In order to assess this, we perform a call to the twitter API, 
	 * Twitter.getAccountSettings(). It it fails, the user is not authenticated
	 * 
	 * @param token: the token obtained from the authorization process
	 * @param secret: the secret obtained from the authorization process
	 * @return true if the user is authenticated, false otherwise
	 */
	public static boolean isAuthenticated(String token, String secret) {
		// Makes a network request through twitter4j, so callers run it off the main thread, as
		// doInBackground does. Any TwitterException gives false.
		AccessToken accessToken = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY_TO_USE, CONSUMER_SECRET_TO_USE);
		twitter.setOAuthAccessToken(accessToken);
		boolean authenticated;
		try {
			twitter.getAccountSettings();
			authenticated = true;
		} catch (TwitterException e) {
			Log.w(tag, "Twitter exception " + e.getMessage());
			authenticated = false;
		}

		return authenticated;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(ctx);
		dialog.setMessage("Autenticando...");
		dialog.setIndeterminate(true);
		// Back cancels the dialog, and the cancel listener then cancels the task.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelTask();
			}
		});
		// A failure to show is only logged, so sign-in goes ahead without the dialog.
		try {
			dialog.show();
		} catch (Exception e) {
			Log.w(tag, "Could not show dialog");
		}
	}

	private void cancelTask() {
		// Passing true interrupts the background thread, which ends waitForActivityToFinish.
		super.cancel(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}
		// AsyncTask runs only one of onCancelled and onPostExecute for a task, so the receiver is
		// unregistered once.
		if (broadcastReceiver != null) {
			ctx.unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	protected TwitterAuthResult doInBackground(Void... params) {
		TwitterAuthResult result = null;
		String[] tokenAndSecret = TwitterSessionStore.read(ctx);
		// The && short-circuits: an empty saved token skips the network check and goes straight to
		// the sign-in flow.
		if (!tokenAndSecret[0].equals("") && isAuthenticated(tokenAndSecret[0], tokenAndSecret[1])) {
			Log.v(tag, "User already authenticated");
			result = new TwitterAuthResult(tokenAndSecret[0], tokenAndSecret[1]);
		} else {
			Log.d(tag, "User not authenticated or token not available");
			try {
				twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(CONSUMER_KEY_TO_USE, CONSUMER_SECRET_TO_USE);
				// This network call happens before the activity starts. The token is kept in a
				// field so onPostExecute can hand it to the callback.
				requestToken = twitter.getOAuthRequestToken(CALLBACK_URL_TO_USE);
				
				// The activity gets the same keys and callback URL as this task through its
				// extras.
				Intent i = new Intent(ctx, TwitterOAuthActivity.class);
				i.putExtra(TwitterShareKitWebView.Params.pConsumerKey, CONSUMER_KEY_TO_USE);
				i.putExtra(TwitterShareKitWebView.Params.pConsumerSecret, CONSUMER_SECRET_TO_USE);
				i.putExtra(TwitterShareKitWebView.Params.pCallbackUrl, CALLBACK_URL_TO_USE);
				// Needed because ctx may not be an Activity, and starting an activity from another
				// kind of context requires a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(i);
				// Blocks this background thread until the broadcast arrives or the task is
				// cancelled.
				waitForActivityToFinish();
				if (authResult == Activity.RESULT_OK) {
					Log.v(tag, "User has authenticated");
					// Tokens are read from the store again, so the result carries whatever the
					// store holds once the activity has finished.
					String[] tokens = TwitterSessionStore.read(ctx);
					result = new TwitterAuthResult(tokens[0], tokens[1]);
				} else {
					result = new TwitterAuthResult();
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private void waitForActivityToFinish() {
		// Polls once per second with no timeout; a cancel's interrupt ends the wait.
		while (!activityFinished) {
			try {
				// Because of the one-second sleep, the task can notice the result up to a second
				// after the broadcast sets the flag.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	protected void onPostExecute(TwitterAuthResult result) {
		super.onPostExecute(result);
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		if (broadcastReceiver != null) {
			ctx.unregisterReceiver(broadcastReceiver);
		}
		// A null result ends here with no callback. Otherwise an authenticated result goes to
		// setAuthenticated, and any other result hands over the request token and Twitter instance
		// saved in doInBackground.
		if (result != null) {
			if (result.isAuthenticated()) {
				callback.setAuthenticated(result);
			} else {
				callback.setRequestToken(requestToken, twitter);
			}
		}
	}
}

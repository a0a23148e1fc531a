/*
 * Posts a name, link, message and optional picture to the signed-in user's feed from a
 * DialogFragment, and logs in first when the Facebook session is not valid. A share call caches
 * the four values in fields and then either posts at once or opens the login dialog. After login,
 * the listeners read the cached fields back to post, so the fields must be set before
 * authorization starts. onCreate builds the Facebook instance and registers one SessionListener
 * with SessionEvents, and onDestroy removes it. Network replies arrive off the UI thread and are
 * handed to the host activity's UI thread before anything is logged or shown.
 */
package com.alteria.sharekit;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.alteria.android.sharekit.R;
import com.alteria.sharekit.fb.BaseRequestListener;
import com.alteria.sharekit.fb.FacebookSessionStore;
import com.alteria.sharekit.fb.SessionEvents;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marked abstract although it declares no abstract methods, so it is used only through a subclass.
 */
@Deprecated
public abstract class FacebookShareActivity extends DialogFragment {
	
	private static final String tag = "ShareKit";
	/**
	 * One listener object handles both auth and logout events, so the same instance must be passed
	 * to the add calls in init and the remove calls in onDestroy.
	 */
	private SessionListener mSessionListener = new SessionListener();
	
	// The Facebook API instance
	private Facebook mFb;
	
	private void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
  	
	/**
	 * The arguments are cached again because the login path reads the fields later, not these
	 * parameters. With a valid session the post happens at once. Otherwise authorize opens the
	 * login, and the post is made afterwards from LoginDialogListener or SessionListener.
	 */
	private void authorizeFacebook(String name, String link, String msg, String imageUrl) {
		mName = name;
		mLink = link;
		mMsg = msg;
		mImageUrl = imageUrl;
		if ( mFb.isSessionValid() ) {
				Log.i(tag, "THe session is valid, posting...");
				postFacebookMessage(name, link, msg, imageUrl);
		} else {
			// We try to login on facebook
			Log.i(tag, "Calling authorize...");
			mFb.authorize(getActivity(), mPermissions, new LoginDialogListener() );
		}
	}

	// Permisions required for fb integration
    private String[] mPermissions = { "status_update", "publish_stream" };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Field initializers for mPermissions and mSessionListener have already run at this point,
		// so init can register a listener that exists.
		mFb = new Facebook(APP_ID);
		init(mFb);
	}
	
	public void init(Facebook fb ) {
		init(fb, mPermissions);
	}
	
	/**
	 * Sets the Facebook instance and creates a Handler bound to the calling thread's Looper, which
	 * LogoutRequestListener posts to. Authorization reads the mPermissions field, not the
	 * permissions argument.
	 */
	public void init(Facebook fb, String[] permissions ) {
		mFb = fb;
		
		// Initialize handler
		mHandler = new Handler();
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
	}

	@Override
	public void onDestroy() {
		// Listeners are removed before super.onDestroy so that SessionEvents stops calling into
		// this fragment once it is torn down.
		SessionEvents.removeAuthListener(mSessionListener);
		SessionEvents.removeLogoutListener(mSessionListener);
		super.onDestroy();
	}
	
	/**
	 * Handles the login dialog's outcome. On success it fetches the user's profile ("me") to read
	 * its id before posting. Every failure or cancel path reports through
	 * SessionEvents.onLoginError and posts nothing.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
	    public void onComplete(Bundle values) {
			// Taken now: getActivity is null on the callback thread once the user has left.
			final Activity activity = getActivity();
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
			asyncRunner.request("me", new BaseRequestListener() {
				public void onComplete(final String response, final Object state) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onCompleteImpl(response);
						}});				}
			});
		}
	    /**
	     * Runs on the UI thread. It parses the profile JSON, stores its id with
	     * FacebookSessionStore, then posts the cached values. A reply with no id (JSONException)
	     * or an error reply (FacebookError from parsing) ends in onLoginError, and no post is
	     * made.
	     */
	    private void onCompleteImpl(String response) {
		    try {
				Log.i(tag, "onCompleteImpl");
				// parse the response
				JSONObject json = Util.parseJson(response);
				String id = json.getString("id");
		    	FacebookSessionStore.saveFBId(FacebookShareActivity.this.getActivity(), id );
	        	// First time we call post message
	    		postFacebookMessage(mName, mLink, mMsg, mImageUrl);
			} catch (JSONException e) {
				SessionEvents.onLoginError("Could not connecto to facebook");
			}
			catch (FacebookError e) {
				SessionEvents.onLoginError(e.getMessage());
			}
		}

	    public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}
	    
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}
	
	/**
	 * Moves the logout-finished event from the request thread onto the Handler's thread before
	 * notifying SessionEvents.
	 */
	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, Object state) {
			// callback should be run in the original thread, 
			// not the background thread
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
	
	// Caching
	private String mName, mLink, mMsg, mImageUrl;
	
	/**
	 * Reacts to global SessionEvents. An auth success saves the session and posts the cached
	 * values, and a finished logout clears the stored session data. Auth failure and logout start
	 * are ignored.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
			public void onAuthSucceed() {
				Log.i(tag, "On Auth Succeed");

				// Save session data
				FacebookSessionStore.save(mFb, FacebookShareActivity.this.getActivity());
				
				// First time we call post message
				postFacebookMessage(mName, mLink, mMsg, mImageUrl);
			}
			
			public void onAuthFail(String error) {
			}
			
			public void onLogoutBegin() {
			}
			
			public void onLogoutFinish() {
				FacebookSessionStore.clear(FacebookShareActivity.this.getActivity());
			}
	}
	
	/**
	 * Builds the feed request. Message, link and name are always put, even when null, while
	 * picture is added only for a non-null imageUrl. The POST to me/feed runs on the
	 * AsyncFacebookRunner's background thread, so each callback switches to the activity captured
	 * below.
	 */
	private void postFacebookMessage(String name, String link, String msg, String imageUrl) {
		Log.i(tag, "Posting to facebook msg: " + msg + " imageUrl " + imageUrl + " link "+ link);
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
		// Taken now: getActivity is null on the callback thread once the user has left.
		final Activity activity = getActivity();
		 
		Bundle params = new Bundle();
		params.putString("message", msg);
		params.putString("link", link);
		params.putString("name", name);
		if ( imageUrl != null ) {
			params.putString("picture", imageUrl);
		}
		
		AsyncFacebookRunner.RequestListener requestListener = new AsyncFacebookRunner.RequestListener() {
			// Success is the only outcome the user sees, as a long toast. Each failure callback
			// below only writes to the log.
			public void onComplete(String response, Object state) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Log.i(tag, "Posted to facebook");
						showToast(activity, "Publicado en Facebook");
					}});
			}
			public void onFacebookError(FacebookError e, Object state) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(tag, "Something went wrong while trying to post to facebook " + e.getLocalizedMessage());
					}});
			}
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(tag, "Something went wrong while trying to post to facebook " + e.getMessage());
					}});
			}
			public void onIOException(IOException e, Object state) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(tag, "Something went wrong while trying to post to facebook " + e.getMessage());
					}});
			}
			public void onMalformedURLException(MalformedURLException e, Object state) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(tag, "Something went wrong while trying to post to facebook " + e.getMessage());
					}});
			}
		};
		// The final argument is the state object handed back to every callback; none of the
		// callbacks above reads it.
		asyncRunner.request("me/feed", params, "POST", requestListener, null);
	}
	
	/**
	 * Public entry point. It caches the values, then goes through the private overload into
	 * authorizeFacebook.
	 */
	public void shareOnFacebook(String name, String link, String text, String imageUrl) {
		mName = name;
		mLink = link;
		mMsg = text;
		mImageUrl = imageUrl;
		shareOnFacebook();
	}
	
	///////////////////////////////// DIALOGS
	
	private static final int DIALOG_SHARE_CHOOSER = 0;
	
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
	private static final String SHARE_IMAGE_URL = null;
	
	
	// Handler for posting back to the thread that created this fragment
	private Handler mHandler;
	void showShareDialog() {
		String subject = getString(R.string.app_default_share_subject);
		String text = getString(R.string.app_default_share_text);
	}
	
	private void shareOnFacebook() {
		Log.i(tag, "Authorizing facebook");
		authorizeFacebook(mName, mLink, mMsg, mImageUrl);
	}
	
	/**
	 * While mFb exists, every result goes to authorizeCallback, which lets the SDK finish a login
	 * started by authorize. The fragment's own handling runs only before onCreate has set mFb.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(tag, "onActivityResult Called");
		if ( mFb != null ){
			mFb.authorizeCallback(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

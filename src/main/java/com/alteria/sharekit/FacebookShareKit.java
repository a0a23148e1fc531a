/*
 * Shares a name, link, message and optional picture to the user's feed for a host activity. The
 * kit keeps that activity to start the login, save session data and run callbacks on its UI
 * thread. The constructor checks the app id once, and the result gates all sharing. Each share
 * caches its values in fields: with a valid session it posts at once, otherwise it starts the
 * login, and the login or auth listener later posts the cached values. The host must forward
 * onActivityResult so the login can finish, and call onDestroy to release the SessionEvents
 * listeners.
 */
package com.alteria.sharekit;

import android.app.Activity;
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
import com.alteria.sharekit.config.FbConfig;
import com.alteria.sharekit.fb.BaseRequestListener;
import com.alteria.sharekit.fb.FacebookSessionStore;
import com.alteria.sharekit.fb.SessionEvents;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that enables sharing on facebook
 */
public class FacebookShareKit {

	private static final String tag = "ShareKit";
	private SessionListener mSessionListener = new SessionListener();
	
	// The Fb activity
	private final Activity context;
	
	// The Facebook API instance
	private Facebook mFb;
	
	/**
	 * Will be used by users who want to be able to return the result to the activity.
	 */
	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

	/**
	 * Set once in the constructor from FbConfig.validateAppId. While false, shareOnFacebook only
	 * logs.
	 */
	private boolean mEnabled = false;
	
	/**
	 * Must be called on a thread that has a Looper, because init creates a Handler with the
	 * no-argument constructor, which binds to the calling thread.
	 */
	public FacebookShareKit(Activity ctx, String appId, String appSecret) {
		context = ctx;
		mFb = new Facebook(appId);
		mEnabled = FbConfig.validateAppId(appId);
		init(mFb);
	}
	
	// Permisions required for fb integration
    private String[] mPermissions;
	 
	private void init(Facebook fb ) {
		init(fb, new String[] { "status_update", "publish_stream" });
	}
	
	/**
	 * Listeners are registered on every construction, so each instance reacts to all SessionEvents
	 * auth and logout events until onDestroy.
	 */
	private void init(Facebook fb, String[] permissions ) {
		mFb = fb;
		mPermissions = permissions;
		
		// Initialize handler
		mHandler = new Handler();
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
	}
	
	// Handler for posting back to the thread that created this object
	private Handler mHandler;
	
	/**
	 * Handles the login dialog's outcome. On success the user's profile is requested so its id can
	 * be stored before the first post. Cancel and errors go to SessionEvents.onLoginError, and
	 * nothing is posted.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
	    public void onComplete(Bundle values) {
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
			asyncRunner.request("me", new BaseRequestListener() {
				public void onComplete(final String response, final Object state) {
					// The "me" reply arrives on a background thread, so runOnUiThread moves
					// parsing and posting onto the host activity's UI thread.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onCompleteImpl(response);
						}});				}
			});
		}
	    /**
	     * A reply with no id, or an error reply raised by Util.parseJson, stops here with
	     * onLoginError, so the cached share is not posted.
	     */
	    private void onCompleteImpl(String response) {
		    try {
				Log.i(tag, "onCompleteImpl");
				// parse the response
				JSONObject json = Util.parseJson(response);
				String id = json.getString("id");
		    	FacebookSessionStore.saveFBId(context, id );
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
	 * Hands the logout-finished event to the Handler's thread instead of firing it from the
	 * request thread.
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
	 * Reached through SessionEvents, which serves every registered listener. Any auth success
	 * saves this kit's session and posts whatever values it has cached; fields that are still null
	 * are left out of the request.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
			public void onAuthSucceed() {
				Log.i(tag, "On Auth Succeed");

				// Save session data
				FacebookSessionStore.save(mFb, context);
				
				// First time we call post message
				postFacebookMessage(mName, mLink, mMsg, mImageUrl);
			}
			
			public void onAuthFail(String error) {
			}
			
			public void onLogoutBegin() {
			}
			
			public void onLogoutFinish() {
				FacebookSessionStore.clear(context);
			}
	}
	
	/**
	 * Only non-null values go into the request. For example, name=null, link=L, msg=M and
	 * imageUrl=null give a bundle holding just message and link. The POST to me/feed runs on the
	 * runner's background thread, so each callback below switches to the host activity's UI
	 * thread.
	 */
	private void postFacebookMessage(String name, String link, String msg, String imageUrl) {
		Log.i(tag, "Posting to facebook name=" + name +"msg= " + msg + " imageUrl=" + imageUrl + " link= "+ link);
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
		 
		Bundle params = new Bundle();
		if ( msg != null )
			params.putString("message", msg);
		if ( link != null )
			params.putString("link", link);
		if ( name != null )
			params.putString("name", name);
		if ( imageUrl != null )
			params.putString("picture", imageUrl);
		
		AsyncFacebookRunner.RequestListener requestListener = new AsyncFacebookRunner.RequestListener() {
			// Success is the only outcome the user sees, as a long toast. The four failure
			// callbacks only log.
			public void onComplete(String response, Object state) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						Log.i(tag, "Posted to facebook");
						showToast(context, "Publicado en Facebook");
					}});
			}
			public void onFacebookError(FacebookError e, Object state) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(tag, "Something went wrong while trying to post to facebook " + e.getLocalizedMessage());
					}});
			}
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(tag, "Something went wrong while trying to post to facebook " + e.getMessage());
					}});
			}
			public void onIOException(IOException e, Object state) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(tag, "Something went wrong while trying to post to facebook " + e.getMessage());
					}});
			}
			public void onMalformedURLException(MalformedURLException e, Object state) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(tag, "Something went wrong while trying to post to facebook " + e.getMessage());
					}});
			}
		};
		asyncRunner.request("me/feed", params, "POST", requestListener, null);
	}
	
	private void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * While the kit is disabled, the call returns after logging and the cached values stay as they
	 * were.
	 */
	public void shareOnFacebook(String name, String link, String text, String imageUrl) {
		if ( mEnabled ) {
			mName = name;
			mLink = link;
			mMsg = text;
			mImageUrl = imageUrl;
			shareOnFacebook();
		} else {
			Log.d(tag, "Not authorized. Check Facebook app config");
		}
	}
	
	private void shareOnFacebook() {
		Log.i(tag, "Authorizing facebook");
		authorizeFacebook(mName, mLink, mMsg, mImageUrl);
	}

	/**
	 * The arguments are cached again because the login listeners read the fields later. The login
	 * is started with activity code -1, not with the DEFAULT_AUTH_ACTIVITY_CODE that the hosting
	 * activities route to onActivityResult.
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
			mFb.authorize(context, mPermissions, -1, new LoginDialogListener() );
		}
	}
	
	/**
	 * To be called from the activity's onDestroy: the kit stops listening to SessionEvents, which
	 * would otherwise keep it and its activity.
	 */
	public void onDestroy() {
		SessionEvents.removeAuthListener(mSessionListener);
		SessionEvents.removeLogoutListener(mSessionListener);
	}

	/**
	 * Passes the login result to the SDK. The constructor always sets mFb, so for a constructed
	 * kit the null check passes, and nothing else handles the result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i(tag, "onActivityResult Called");
		if ( mFb != null )
			mFb.authorizeCallback(requestCode, resultCode, data);
	}
}

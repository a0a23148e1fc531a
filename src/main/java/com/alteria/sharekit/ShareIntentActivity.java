/*
 * Share activity that reads its Facebook and Twitter keys from the launching intent's string
 * extras instead of from a subclass. onCreate reads the five extras named by the public constants
 * and builds one share kit for each service. After that, share calls go to the kits either
 * directly or through a ShareDialog whose choice calls back here. Facebook auth results and
 * Twitter OAuth callback intents are forwarded to the matching kit, and onDestroy releases the
 * Facebook kit's SessionEvents listeners.
 */
package com.alteria.sharekit;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alteria.sharekit.twitter.TwitterSendTweetTask;
import com.alteria.sharekit.widgets.ShareDialog;

public class ShareIntentActivity extends Activity implements ShareDialog.ShareKitShareInterface {

	/**
	 * Extra names a launcher must use when putting the keys into the intent. Each constant's value
	 * equals its own name, for example fbAppId is "fbAppId".
	 */
	public static final String fbAppId = "fbAppId";
	public static final String fbAppSecret = "fbAppSecret";
	public static final String twAppKey = "twAppKey";
	public static final String twAppSec = "twAppSec";
	public static final String twAppCallbackUrl = "twAppCallbackUrl";
	    
	private static final String tag = "ShareKit";
	
	protected FacebookShareKit fbShare;
	protected TwitterShareKit twitterShare;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Try to get parameters =D
        Intent intent = this.getIntent();
	    // getStringExtra returns null for a missing extra, and these nulls are passed to the kits
	    // unchanged.
	    String facebookAppId = intent.getStringExtra(fbAppId);
	    String facebookAppSec = intent.getStringExtra(fbAppSecret);
	    
	    // Twitter configuration
	    String twitterAppId = intent.getStringExtra(twAppKey);
	    String twitterAppSecret = intent.getStringExtra(twAppSec);
	    String twitterCallbackUrl = intent.getStringExtra(twAppCallbackUrl);
	    
        // Twitter configuration
        twitterShare = new TwitterShareKit(getApplicationContext(), 
        								   twitterAppId, 
        								   twitterAppSecret, 
        								   twitterCallbackUrl, new TwitterSendTweetTask.TwitterSendTweetResultCallback() {
				// The tweet result reaches this callback and is ignored.
				@Override
				public void sendTweetCallback(boolean sendOk, String error) {
				}
			});
        
        // Facebook initialization parameters
        fbShare = new FacebookShareKit(this, facebookAppId, facebookAppSec);
    }

	public void shareOnFacebook(String name, String link, String msg, String imageUrl){
		Log.i(tag, "Sharing on Fb " + name + " " + link + " " + msg);
		fbShare.shareOnFacebook(name, link, msg, imageUrl);
	}
	
	/**
	 * Only msg is passed to the Twitter kit; link and imageUrl are not sent.
	 */
	public void shareOnTwitter(String link, String msg, String imageUrl){
		Log.i(tag, "Sharing on Twitter " + msg);
		twitterShare.shareOnTwitter(msg);
	}

	/**
	 * The share dialog's Twitter row, when the dialog was recreated by the system; name is dropped.
	 */
	public void shareOnTwitter(String name, String link, String msg, String imageUrl){
		shareOnTwitter(link, msg, imageUrl);
	}
	
	private String mShareName, mShareMsg, mShareImageUrl, mShareLink;
	/**
	 * The values are cached for showShareDialog, which builds the dialog from these fields rather
	 * than from arguments.
	 */
	public void shareUsingChooser(String name, String link, String msg, String imageUrl){
		mShareName = name;
		mShareLink = link;
		mShareMsg = msg;
		mShareImageUrl = imageUrl;
		showShareDialog();
	}

	private static final int DIALOG_SHARE_CHOOSER = 0;
	
	/**
	 * A Twitter choice from the dialog drops name on its way to the three-argument shareOnTwitter.
	 */
	private void showShareDialog() {
		// Open the share dialog to handle the share link
		DialogFragment newFragment = ShareDialog.newInstance(mShareName, mShareLink, mShareMsg, mShareImageUrl, 
				new ShareDialog.ShareKitShareInterface(){
					@Override
					public void shareOnFacebook(String name, String link, String msg, String imageUrl) {
						ShareIntentActivity.this.shareOnFacebook(name, link, msg, imageUrl);
					}
					@Override
					public void shareOnTwitter(String name, String link, String msg, String imageUrl) {
						ShareIntentActivity.this.shareOnTwitter(link, msg, imageUrl);						
					}
				});
		newFragment.show(getFragmentManager(), "dialog");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only results carrying FacebookShareKit.DEFAULT_AUTH_ACTIVITY_CODE go to the Facebook
		// kit; any other code takes the normal Activity path.
		if ( requestCode == FacebookShareKit.DEFAULT_AUTH_ACTIVITY_CODE )
			this.fbShare.onActivityResult(requestCode, resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// The kit's SessionEvents listeners are released before super.onDestroy tears the activity
		// down.
		fbShare.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		//If it's a callback to our app, run with it
		if(intent.getData() != null && intent.getData().getQueryParameter("oauth_verifier") != null) {
			// Reached only when the data URI has an oauth_verifier query parameter, which
			// identifies the Twitter login callback.
			twitterShare.onNewIntent(intent);
		}
	}

	
}

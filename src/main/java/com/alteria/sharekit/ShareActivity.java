/*
 * Base activity that owns one Facebook share kit and one Twitter share kit, built in onCreate from
 * keys its subclass supplies. Share requests go straight to a kit, or through shareUsingChooser to
 * a ShareDialog whose choice calls back into this activity. The activity also routes what the kits
 * need: Facebook auth results by request code and Twitter OAuth callbacks by intent data. In
 * onDestroy it releases the Facebook kit's listeners.
 */
package com.alteria.sharekit;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alteria.sharekit.twitter.TwitterSendTweetTask;
import com.alteria.sharekit.widgets.ShareDialog;

public abstract class ShareActivity extends Activity implements ShareDialog.ShareKitShareInterface {

	// Implemented by extending class
	protected abstract String getFacebookAppId();
	protected abstract String getFacebookAppSecret();
	
	protected abstract String getTwitterConsumerKey();
	protected abstract String getTwitterConsumerSecret();
	protected abstract String getTwitterCallbackUrl();
	
	/**
	 * Both kits stay null until onCreate runs, and every share and routing method dereferences
	 * them.
	 */
	protected FacebookShareKit fbShare;
	protected TwitterShareKit twitterShare;
    
	private static final String tag = "ShareKit";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Twitter configuration
        twitterShare = new TwitterShareKit(getApplicationContext(), 
        								   getTwitterConsumerKey(), 
        								   getTwitterConsumerSecret(), 
        								   (getTwitterCallbackUrl()), new TwitterSendTweetTask.TwitterSendTweetResultCallback() {
				// The tweet result reaches this callback and is ignored.
				@Override
				public void sendTweetCallback(boolean sendOk, String error) {
				}
			});
        
        // Facebook initialization parameters
        fbShare = new FacebookShareKit(this, getFacebookAppId(), getFacebookAppSecret());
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
	 * The values are cached in fields that showShareDialog reads back when it builds the dialog.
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
	 * The anonymous interface drops name for Twitter, the same way the four-argument
	 * shareOnTwitter does.
	 */
	private void showShareDialog() {
		// Open the share dialog to handle the share link
		DialogFragment newFragment = ShareDialog.newInstance(mShareName, mShareLink, mShareMsg, mShareImageUrl, 
				new ShareDialog.ShareKitShareInterface(){
					@Override
					public void shareOnFacebook(String name, String link, String msg, String imageUrl) {
						ShareActivity.this.shareOnFacebook(name, link, msg, imageUrl);
					}
					@Override
					public void shareOnTwitter(String name, String link, String msg, String imageUrl) {
						ShareActivity.this.shareOnTwitter(link, msg, imageUrl);						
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
		// Releases the kit's SessionEvents listeners before the activity itself is destroyed.
		fbShare.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		//If it's a callback to our app, run with it
		if(intent.getData() != null && intent.getData().getQueryParameter("oauth_verifier") != null) {
			// Reached only when the intent's data URI carries an oauth_verifier query parameter,
			// which marks it as the Twitter login callback.
			twitterShare.onNewIntent(intent);
		}
	}

	
}

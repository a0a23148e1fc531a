/*
 * Shows a share chooser dialog listing every activity that accepts a plain-text ACTION_SEND, plus
 * Facebook and Twitter rows when no installed activity name contains those words. onCreateView
 * builds and sorts the list. A row click dismisses the dialog and then either passes the four
 * share fields to the callback (Facebook/Twitter rows) or starts ACTION_SEND aimed at the chosen
 * activity. The share fields come from newInstance or setParams. After recreation they are read
 * back from the arguments, and the callback falls back to the hosting activity.
 */
package com.alteria.sharekit.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alteria.android.sharekit.R;
import com.alteria.sharekit.utils.AppInfo;
import com.alteria.sharekit.utils.ShareListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SupportShareDialog extends DialogFragment {
	private static final String tag = "ShareDialog";
	/**
	 * Receives clicks on Facebook and Twitter rows, whether the row is an installed app or an
	 * added placeholder, together with the dialog's share fields.
	 */
	public interface ShareKitShareInterface {
		void shareOnFacebook(String name, String link, String msg,String imgUrl);
		void shareOnTwitter(String name, String link, String msg,String imgUrl);
	}


	/**
	 * Given to newInstance; a dialog the system recreates takes its activity, when that implements
	 * ShareKitShareInterface.
	 */
	private ShareKitShareInterface callback;
	private ListView mListView;
	/**
	 * Set by newInstance or setParams; a dialog the system recreates reads them back from its
	 * arguments.
	 */
	private String mName, mLink, mMsg, mImgUrl;
	private ArrayList<AppInfo> appInfoList;
	
	public static SupportShareDialog newInstance(String name, String link, String msg,String imgUrl,ShareKitShareInterface callback){
		// Facebook and Twitter row clicks go to the callback passed here.
		SupportShareDialog frag = new SupportShareDialog();
		frag.callback=callback;
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putString("link", link);
		args.putString("msg", msg);
		args.putString("imgUrl", imgUrl);
		frag.mName=name;
		frag.mLink=link;
		frag.mMsg=msg;
		frag.mImgUrl=imgUrl;
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A callback given to newInstance wins. The activity is used only while the field is still
		// null, as after the system recreates the fragment.
		if (callback == null && activity instanceof ShareKitShareInterface) {
			callback = (ShareKitShareInterface) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh instance already holds the fields set by newInstance, so arguments are read only
		// on recreation.
		if (savedInstanceState != null) {
			mName = getArguments().getString("name");
			mLink = getArguments().getString("link");
			mMsg = getArguments().getString("msg");
			mImgUrl = getArguments().getString("imgUrl");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.share_chooser_dialog, container,false);
        mListView=(ListView) v.findViewById(R.id.shareDialogListView);
        setIntentChooserAdapter(getActivity(),mListView);
        return v;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before the dialog's content is set, which
		// DialogFragment does after this method returns.
		d.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		d.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_action_share);
		d.setTitle("Compartir con");
		return d;
	}
	
	@SuppressWarnings("deprecation")
	private void setIntentChooserAdapter(Context ctx,ListView listView){
		Intent intent=new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		final PackageManager pm = ctx.getPackageManager();
		// Only activities with the default category that handle ACTION_SEND for text/plain are
		// listed.
		List<ResolveInfo> emailers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
		// With no matches the list is disabled and gets no adapter or listener, so the Facebook
		// and Twitter rows are not shown either.
		if(emailers.size()!=0){
			listView.setEnabled(true);
			boolean facebookFound=false;
			boolean twitterFound=false;
			this.appInfoList=new ArrayList<AppInfo>();
			for(int i=0;i<emailers.size();i++){
				ResolveInfo r=emailers.get(i);
				AppInfo appInfo=new AppInfo();
				appInfo.setAppName(pm.getApplicationLabel(r.activityInfo.applicationInfo).toString());
				appInfo.setAppIcon(pm.getApplicationIcon(r.activityInfo.applicationInfo));
				appInfo.setAppFullName(r.activityInfo.name);
				appInfo.setAppPackageName(r.activityInfo.packageName);
				appInfoList.add(appInfo);
				// Any activity whose class name contains "facebook" counts as found, so no
				// placeholder is added for it.
				if(r.activityInfo.name.startsWith("com.facebook")||r.activityInfo.name.contains("facebook")){
					facebookFound=true;
				}
				if(r.activityInfo.name.startsWith("com.twitter")||r.activityInfo.name.contains("twitter")){
					twitterFound=true;
					Log.i(tag, "Found the twitter intent, so need to remove it");
				}else{
					Log.i(tag, "this is not twitter app "+r.activityInfo.name);
				}
			}
			//add Facebook dummy App
			if(!facebookFound){
				AppInfo fbApp=new AppInfo();
				fbApp.setAppName("Facebook");
				fbApp.setAppFullName("com.facebook.bla");
				fbApp.setAppIcon(ctx.getResources().getDrawable(R.drawable.fb_icon));
				appInfoList.add(fbApp);
			}
			if(!twitterFound){
				AppInfo twitterApp=new AppInfo();
				twitterApp.setAppName("Twitter");
				twitterApp.setAppFullName("com.twitter.bla");
				twitterApp.setAppIcon(ctx.getResources().getDrawable(R.drawable.twitter_icon));
				appInfoList.add(twitterApp);
			}
			if(appInfoList.size()>0){
				// String.compareTo is case-sensitive, so "Twitter" sorts before "drive" because
				// capitals come first.
				Collections.sort(appInfoList, new Comparator<AppInfo>() {
				    @Override
				    public int compare(AppInfo lhs, AppInfo rhs) {
				        return lhs.getAppName().compareTo(rhs.getAppName());
				    }
				});
			}
			ShareListAdapter adapter=new ShareListAdapter(getActivity(), appInfoList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The position indexes appInfoList directly because the adapter was given this
					// same sorted list.
					dismiss();
					AppInfo selectedApp=appInfoList.get(position);
					// Installed Facebook or Twitter activities also go to the callback rather than
					// being launched.
					if(selectedApp.getAppFullName().startsWith("com.facebook")||selectedApp.getAppFullName().contains("facebook")){
						//facebook Clicked
						Log.i(tag, "Facebook Share Click ");
						callback.shareOnFacebook(mName, mLink, mMsg, mImgUrl);
					}else if(selectedApp.getAppFullName().startsWith("com.twitter")||selectedApp.getAppFullName().contains("twitter")){
						//twitter clicked
						Log.i(tag, "Twitter Share Click ");
						callback.shareOnTwitter(mName, mLink, mMsg, mImgUrl);
					}
					else{
						Log.i(tag, "Other Share Method Click ");
						// mName becomes the text and mLink the subject; mMsg and mImgUrl are not
						// sent to other apps.
						startShareIntent(selectedApp, mName, mLink);
					}
				}
			});
		}else{
			listView.setEnabled(false);
			Log.i(tag, "THere are no share apps installed");
		}
	}
	
	private void startShareIntent(AppInfo app,String text,String subject){
		Intent intent=new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		// The subject is added only when it is non-null and differs from the text. For example,
		// name "A" and link "A" send EXTRA_TEXT alone.
		if(subject!=null&&!subject.equals(text)){
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
		}
		Intent intentToUse=null;
		// Listed rows always carry a full name, so the chooser below is used only for a null app
		// or full name.
		if(app!=null&&app.getAppFullName()!=null){
			intent.setClassName(app.getAppPackageName(),app.getAppFullName());
			intentToUse=intent;
		}
		if(intentToUse==null){
			intentToUse=Intent.createChooser(intent,"Share with...");
		}
		getActivity().startActivity(intentToUse);
	}
	
	/**
	 * Only the fields change, not the arguments, so a recreated dialog goes back to the values
	 * given to newInstance.
	 */
	public void setParams(String name,String link,String msg,String mShareImageUrl){
		mName=name;
		mLink=link;
		mMsg=msg;
		mImgUrl=mShareImageUrl;
	}
}

/*
 * Shows a dialog that lists, sorted by label, the apps able to take a plain-text ACTION_SEND. A
 * tap goes either to the host's shareOnFacebook or to an explicit send intent for the chosen app.
 * newInstance stores the share values in both fields and arguments. onCreate restores them from
 * the arguments when the fragment is recreated, and onAttach falls back to the activity as
 * callback. onCreateView builds the list and onCreateDialog adds the title and icon.
 */
package com.alteria.sharekit.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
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

public class ShareDialog extends DialogFragment{
	
	private static final String tag = "ShareDialog";
	private ListView mListView;
	/**
	 * The same list object the adapter draws, so a clicked position indexes it directly.
	 */
	private ArrayList<AppInfo> appInfoList;
	/**
	 * The callback and share values come from newInstance or setParams. A dialog the system
	 * recreates reads the values back from its arguments and takes its activity as the callback,
	 * when that implements ShareKitShareInterface.
	 */
	private ShareKitShareInterface callback;
	private String mName, mLink, mMsg, mImgUrl;

	public interface ShareKitShareInterface{
		public void shareOnFacebook(String name, String link, String msg, String imgUrl);
		public void shareOnTwitter(String name, String link, String msg, String imgUrl);
	}
	
    public static ShareDialog newInstance(String name, String link, String msg, String imgUrl, ShareKitShareInterface callBack) {
        ShareDialog frag = new ShareDialog();
        frag.callback = callBack;
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("link", link);
        args.putString("msg", msg);
        args.putString("imgUrl", imgUrl);
        
        frag.mName = name;
        frag.mLink = link;
        frag.mMsg = msg;
        frag.mImgUrl = imgUrl;
        
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps a callback passed to newInstance; only a fragment whose field is still null, such
        // as a recreated one, takes the activity.
        if (callback == null && activity instanceof ShareKitShareInterface) {
            callback = (ShareKitShareInterface) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means recreation. Fields set by newInstance or setParams are gone then,
        // but the arguments survive.
        if (savedInstanceState != null) {
            mName = getArguments().getString("name");
            mLink = getArguments().getString("link");
            mMsg = getArguments().getString("msg");
            mImgUrl = getArguments().getString("imgUrl");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.share_chooser_dialog, container, false);
    	mListView = (ListView) v.findViewById(R.id.shareDialogListView);
        setIntentChooserAdapter(getActivity(), mListView);
    	
    	return v;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does later with the view from onCreateView.
        d.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        d.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_action_share);
        d.setTitle("Compartir con");
        return d;
    }
    
    /*Builds a custom chooser listing the apps that can share plain text, always including a Facebook entry*/
	private void setIntentChooserAdapter(Context ctx, ListView listView) {
		List<ResolveInfo> emailers;
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");

		PackageManager pm = ctx.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities declaring the default category, the set an
		// implicit startActivity of this intent could reach.
		emailers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY	| PackageManager.GET_RESOLVED_FILTER);
		if (emailers.size() != 0) {
			listView.setEnabled(true);
			boolean facebookFound = false; //we make the assumption that the device does not have facebook
			appInfoList = new ArrayList<AppInfo>();
			for (int i = 0; i < emailers.size(); i++) {
				ResolveInfo r = emailers.get(i);
				AppInfo appInfo = new AppInfo();
				appInfo.setAppName(pm.getApplicationLabel(r.activityInfo.applicationInfo).toString());
				appInfo.setAppIcon(pm.getApplicationIcon(r.activityInfo.applicationInfo));
				appInfo.setAppFullName(r.activityInfo.name);
				appInfo.setAppPackageName(r.activityInfo.packageName);
				appInfoList.add(appInfo);
				
				// Any activity class name containing "facebook" counts as a match. A matching
				// entry stays in the list, and its click later goes to shareOnFacebook.
				if (r.activityInfo.name.startsWith("com.facebook") || r.activityInfo.name.contains("facebook")) {
					//we do know that the device has facebook installed
					facebookFound = true;
					Log.i(tag, "Found the facebook intent, so need to remove it");
				} else {
					Log.i(tag, "this is not facebook app " + r.activityInfo.name);
				}
			}
			// The added entry's full name contains "facebook", so the click handler routes it to
			// shareOnFacebook. It therefore never reaches startShareIntent, which would need the
			// package name it lacks.
			if (!facebookFound) {
				//add a Facebook entry to the list
				AppInfo fbApp = new AppInfo();
				fbApp.setAppName("Facebook");
				fbApp.setAppFullName("com.facebook.bla");
				fbApp.setAppIcon(ctx.getResources().getDrawable(R.drawable.fb_icon));
				appInfoList.add(fbApp);
			}
			if (appInfoList.size() > 0) {
				// String.compareTo is case-sensitive, so "Zebra" sorts before "gmail" because
				// uppercase letters have lower codes. Sorting before the adapter is built keeps
				// click positions aligned with the list.
				Collections.sort(appInfoList, new Comparator<AppInfo>() {
					@Override
					public int compare(AppInfo lhs, AppInfo rhs) {
						return lhs.getAppName().compareTo(rhs.getAppName());
					}
				});
			}
			ShareListAdapter adapter = new ShareListAdapter(getActivity(), appInfoList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismisses first, then acts on the values and callback held in the fragment's
					// fields.
					dismiss();
					AppInfo selectedApp = appInfoList.get(position);
					if (selectedApp.getAppFullName().startsWith("com.facebook") || selectedApp.getAppFullName().contains("facebook")) {
						Log.i(tag, "Facebook Share Click ");
						callback.shareOnFacebook(mName, mLink, mMsg, mImgUrl);
					} else {
				        Log.i(tag, "Other Share Method Click ");
						// The name becomes the shared text and the link the subject; msg and
						// imgUrl are not used on this path.
						startShareIntent(selectedApp, mName, mLink);
					}
				}
			});
		} else {
			// With no handler found, the list stays empty and disabled, and no click listener is
			// set.
			listView.setEnabled(false);
			Log.i(tag, "THere are no share apps installed");
		}
	}

	private void startShareIntent(AppInfo app, String text, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The subject is added only when present and different from the text. For example, text
		// "A" with subject "B" gives both extras, while "A" with "A" gives the text only.
		if (subject != null && !subject.equals(text)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		Intent intentToUse = null;
		// With package and class set, the intent targets that one activity; without a full name,
		// it falls back to the system chooser.
		if (app != null && app.getAppFullName() != null) {
			intent.setClassName(app.getAppPackageName(), app.getAppFullName());
			intentToUse = intent;
		}
		if (intentToUse == null) {
			intentToUse = Intent.createChooser(intent, "Share with...");
		}
		getActivity().startActivity(intentToUse);
	}
	
	/**
	 * Updates only the fields, not the arguments, so a recreated dialog restores the values given
	 * to newInstance.
	 */
	public void setParams(String name, String link, String msg, String mShareImageUrl) {
		mName = name;
		mLink = link;
		mMsg = msg;
		mImgUrl = mShareImageUrl;
	}
}

/*
 * Renders the share list: each row inflates the share_list_item layout and shows the name and icon
 * of the AppInfo at that position.
 */
package com.alteria.eliminatorias.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.eliminatorias.R;
import com.alteria.sharekit.utils.AppInfo;
import com.alteria.sharekit.utils.MyListViewAdapter;

import java.util.ArrayList;

public class ShareListAdapter extends MyListViewAdapter<AppInfo>{

	/**
	 * Holds the same list passed to the superclass constructor, read by position in getView.
	 */
	private final ArrayList<AppInfo> mItems;

	public ShareListAdapter(Context context, ArrayList<AppInfo> items) {
		super(context, items);
		this.mItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo item = mItems.get(position);
		// A new row is inflated on every call and convertView is not reused; the app name is
		// tagged on both the row and its text view.
		View view = mInflater.inflate(R.layout.share_list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.appName);
		tv.setText(item.getAppName());
		tv.setTag(item.getAppName());
		view.setTag(item.getAppName());

		ImageView icon = (ImageView) view.findViewById(R.id.pic);
		icon.setImageDrawable(item.getAppIcon());
		return view;
	}


}

/*
 * Renders each AppInfo as a share_list_item row showing the app's name and icon, inflating a new
 * view on every call rather than reusing convertView.
 */
package com.alteria.sharekit.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.android.sharekit.R;

import java.util.ArrayList;

public class ShareListAdapter extends MyListViewAdapter<AppInfo> {
	private final ArrayList<AppInfo> mItems;

	public ShareListAdapter(Context context, ArrayList<AppInfo> items) {
		super(context, items);
		// Rows read from this same list object, so positions match the list ShareDialog indexes on
		// click.
		this.mItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppInfo item = mItems.get(position);

		View itemView = mInflater.inflate(R.layout.share_list_item, null);
		TextView appName = (TextView) itemView.findViewById(R.id.appName);
		appName.setText(item.getAppName());
		appName.setTag(item.getAppName());
		// Both the label and the whole row carry the app name as their tag.
		itemView.setTag(item.getAppName());
		ImageView pic = (ImageView) itemView.findViewById(R.id.pic);
		pic.setImageDrawable(item.getAppIcon());
		
		return itemView;
	}
}

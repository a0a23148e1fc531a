/*
 * Base ArrayAdapter that keeps the context and a LayoutInflater so subclasses can build rows in
 * their own getView.
 */
package com.alteria.sharekit.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public  abstract class MyListViewAdapter<T> extends ArrayAdapter<T> {
	protected Context mContext;
	protected LayoutInflater mInflater;
	
	public MyListViewAdapter(Context context,  List<T> items) {
        super(context, android.R.id.text1, items);
        mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}

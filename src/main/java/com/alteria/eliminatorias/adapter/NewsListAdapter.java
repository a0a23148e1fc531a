/*
 * Fills a news_list_item row for each stored news entity, reading the fields of NewsDbEntity
 * directly.
 */
package com.alteria.eliminatorias.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.db.NewsDb.NewsDbEntity;
import com.alteria.eliminatorias.utils.ViewUtils;
import com.alteria.sharekit.utils.MyListViewAdapter;

import java.util.ArrayList;

/**
 * News rows: headline, source and the picture stored with the news.
 */
public class NewsListAdapter extends MyListViewAdapter<NewsDbEntity> {

	public NewsListAdapter(Context context, ArrayList<NewsDbEntity> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsDbEntity news = getItem(position);
		// Every row is inflated anew; convertView is not reused.
		View view = mInflater.inflate(R.layout.news_list_item, parent, false);
		((TextView) view.findViewById(R.id.newsItemHeadline)).setText(news.headline);
		((TextView) view.findViewById(R.id.newsItemSource)).setText(news.newsSource);
		// The picture is built from the image blob kept with the entity rather than from a URL.
		ViewUtils.loadImageFromBlob(news.image, (ImageView) view.findViewById(R.id.newsItemImage));
		return view;
	}

}

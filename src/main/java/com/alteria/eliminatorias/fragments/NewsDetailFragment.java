/*
 * Shows one news item, with its headline, summary, body, update date, source and photo, and offers
 * sharing it and opening its source page. The item and its bitmap travel in the arguments bundle
 * under "news" and "newsImg". getFragmentInstance hands them to the private constructor and stores
 * the bundle, and onCreate reads them back again, so a fragment recreated through the no-argument
 * constructor gets the same data. The share getters all read the held NewsData.
 */
package com.alteria.eliminatorias.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.alteria.eliminatorias.HomeActivity;
import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.datatypes.NewsData;
import com.alteria.eliminatorias.utils.AppUtils;

public class NewsDetailFragment extends EliminatoriasFragment implements View.OnClickListener {

	/**
	 * While set, getFragmentInstance returns this instance and ignores any new bundle; onDestroy
	 * clears it.
	 */
	private static NewsDetailFragment mInstance = null;
	private Bitmap mNewsPhoto;
	private NewsData mNewsData;

	public static NewsDetailFragment getFragmentInstance(Bundle args) {
		if (mInstance == null) {
			NewsData news = (NewsData) args.get("news");
			Bitmap bmp = args.getParcelable("newsImg");
			mInstance = new NewsDetailFragment(news, bmp);
			// Stored so that onCreate, and any recreation by the system, read the same bundle.
			mInstance.setArguments(args);
		}
		return mInstance;
	}

	private NewsDetailFragment(NewsData news, Bitmap bmp) {
		mNewsData = news;
		mNewsPhoto = bmp;
	}

	/**
	 * For the system, which recreates the fragment with its arguments; onCreate reads the news back.
	 */
	public NewsDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mNewsData is null when the bundle had no "news" entry, and then the layout keeps its
		// inflated texts.
		if (mNewsData != null) {
			loadNewsResult(mNewsData);
		}
		doSpecificTaskStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public String getShareName() {
		return this.mNewsData.getHeadline();
	}

	@Override
	public String getShareMsg() {
		return this.mNewsData.getSummary();
	}

	@Override
	public String getShareImageUrl() {
		return this.mNewsData.getImageUrl();
	}

	@Override
	public String getShareLinkUrl() {
		return this.mNewsData.getNewsSourceUrl();
	}

	/**
	 * Fills the inflated layout; the update date and source lines are set only when their values
	 * are non-null.
	 */
	private void loadNewsResult(NewsData news) {
		Log.d(tag, "Loading match result " + news.toString());

		TextView vTitle = (TextView) getView().findViewById(R.id.news_title);
		TextView vSummary = (TextView) getView().findViewById(R.id.news_desc);
		TextView vContent = (TextView) getView().findViewById(R.id.news_content);
		TextView vNewsUpdate = (TextView) getView().findViewById(R.id.news_update);
		TextView vNewsSource = (TextView) getView().findViewById(R.id.news_source);
		ImageView vNewsImage = (ImageView) getView().findViewById(R.id.news_image);

		vTitle.setText(news.getHeadline());
		vSummary.setText(news.getSummary());
		vContent.setText(news.getContent());
		if (news.getDate() != null) {
			String newsDate = AppUtils.convertDateToTimeZone(news.getDate());
			// Keeps only the first ten characters of the converted date text.
			vNewsUpdate.setText("Actualizado " + newsDate.substring(0, 10));
		}
		if (news.getNewsSource() != null) {
			vNewsSource.setText("via " + news.getNewsSource());
		}
		vNewsImage.setImageDrawable(new BitmapDrawable(mNewsPhoto));
		// The share icon's click is handled in onClick, which opens the host's share dialog.
		getView().findViewById(R.id.news_image_share).setOnClickListener(this);
	}

	@Override
	public void doSpecificTaskStart() {
		// Nothing to do here
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Requires an arguments bundle; both creation paths supply one, so the fields are filled
		// again here from it.
		mNewsData = (NewsData) getArguments().get("news");
		mNewsPhoto = getArguments().getParcelable("newsImg");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The menu item is recognised by comparing its title with the string resource, not by its
		// id.
		if (getString(R.string.app_action_view_source_url).equals(item.getTitle())) {
			AppUtils.goToWebSite(getActivity(), mNewsData.getNewsSourceUrl());
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.news_image_share) {
			HomeActivity ha = (HomeActivity) getActivity();
			// The host activity must be a HomeActivity for this cast.
			ha.showShareDialog();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public int getInitSelectedTab() {
		return 0;
	}

	@Override
	public String getActivityTitle() {
		return "Noticia";
	}

	@Override
	protected String getAnalyticsPageName() {
		return "Noticia";
	}
}

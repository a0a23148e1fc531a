/*
 * Shows football news from a local NewsDb cache: up to three items go into an auto-flipping image
 * carousel and the following items go into a list. When the cache is empty, it requests a remote
 * fetch instead. processResult stores each unseen item and downloads its image, and after the last
 * image arrives, loadData runs again so the screen is rebuilt from the database. A single static
 * instance is handed out by getInstance and released in onDestroy. The fragment is retained across
 * configuration changes.
 */
package com.alteria.eliminatorias.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alteria.eliminatorias.HomeActivity;
import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.adapter.NewsListAdapter;
import com.alteria.eliminatorias.api.reponse.GetNewsResponse;
import com.alteria.eliminatorias.datatypes.NewsData;
import com.alteria.eliminatorias.db.NewsDb;
import com.alteria.eliminatorias.db.NewsDb.NewsDbEntity;
import com.alteria.eliminatorias.services.actions.GetNewsAction;
import com.alteria.eliminatorias.services.core.AsyncCallback;
import com.alteria.eliminatorias.services.core.ServiceResult;
import com.alteria.eliminatorias.services.core.ServiceTask;
import com.alteria.eliminatorias.tasks.DownloadBitmapTask;
import com.alteria.eliminatorias.tasks.DownloadBitmapTask.BitmapDownloadListener;
import com.alteria.eliminatorias.utils.AppUtils;
import com.alteria.eliminatorias.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends EliminatoriasFragment implements View.OnClickListener {

	private static final String tag = "NewsFragment";

	private ListView mNewsListView;
	private ServiceTask mTask;
	private ViewFlipper mCarrusel;
	private ImageView mCarruselPag1, mCarruselPag2, mCarruselPag3;
	private ImageView mCarruselImage1, mCarruselImage2, mCarruselImage3;
	private TextView mCarruselSection;
	private TextView mCarruselTitle;
	private NewsDb newsDB;
	private ArrayList<NewsData> mNewsLists;
	/**
	 * At most this many cached items go into the carousel; the rest go to the list.
	 */
	private static final int FLIPPER_MAX_NEWS = 3;
	/**
	 * At most this many items go into the list after the carousel ones, so at most ten items are
	 * shown in all.
	 */
	private static final int LIST_MAX_NEWS = 7;
	/**
	 * Count of image downloads still pending from the latest processResult; reaching zero triggers
	 * the reload.
	 */
	private volatile int mImagesLeft;
	private NewsListAdapter mNewsAdapter;

	// Shared single instance, cleared again in onDestroy
	private static NewsFragment mInstance = null; 
	
	/**
	 * Lazily creates the shared instance; onDestroy sets it back to null so the next call builds a
	 * fresh fragment.
	 */
	public static NewsFragment getInstance() {
		if (mInstance == null) {
			mInstance = new NewsFragment();
		}
		return mInstance;
	}
	
	public NewsFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

		// Keeps this object, and with it mTask and newsDB, alive when the activity is recreated
		// for a configuration change.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news,
				container, false);
		mCarrusel = (ViewFlipper) view.findViewById(R.id.newsViewFlipper);
		mNewsListView = (ListView) view.findViewById(R.id.home_news_lst);
		mCarruselSection = (TextView) view.findViewById(R.id.home_starred_news_source);
		mCarruselTitle = (TextView) view.findViewById(R.id.home_starred_news_title);
		mCarruselPag1 = (ImageView) view.findViewById(R.id.home_starred_news_pag1);
		mCarruselPag2 = (ImageView) view.findViewById(R.id.home_starred_news_pag2);
		mCarruselPag3 = (ImageView) view.findViewById(R.id.home_starred_news_pag3);
		mCarruselImage1 = (ImageView) view.findViewById(R.id.home_starred_news_1);
		mCarruselImage2 = (ImageView) view.findViewById(R.id.home_starred_news_2);
		mCarruselImage3 = (ImageView) view.findViewById(R.id.home_starred_news_3);
		mCarruselImage1.setOnClickListener(this);
		mCarruselImage2.setOnClickListener(this);
		mCarruselImage3.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading runs here rather than in onCreateView because addNewsToFlipper looks its views
		// up through getView(), which only returns the view after onCreateView has returned.
		loadData();
	}

	@Override
	public String getShareImageUrl() {
		return "http://test.example/eliminatorias/images/noticias.png";
	}

	/**
	 * Builds a GetNewsAction task, with the app_loading dialog only when asked, and routes a
	 * successful response into processResult.
	 */
	private void doGetNews(boolean showLoadingDialog) {
		if (showLoadingDialog) {
			mTask = new ServiceTask(getActivity(),
					R.string.app_loading,
					new GetNewsAction(getActivity()));
		} else {
			mTask = new ServiceTask(getActivity(),
					new GetNewsAction(getActivity()));
		}

		mTask.setCallback(new AsyncCallback<ServiceResult>() {
			@Override
			public void onSuccess(ServiceResult result) {
				// The first result slot is read as the news response; its getMatches list holds
				// the NewsData items.
				GetNewsResponse res = (GetNewsResponse) result.getResult(0);
				processResult(res.getMatches());
			}

			@Override
			public void onFailure(int status, String errors) {
				AppUtils.showToast(getActivity().getApplicationContext(), "Error:" + status + " - " + errors);
			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				AppUtils.showToast(getActivity().getApplicationContext(), title + msg);
			}
		});

		mTask.execute();
	}

	/**
	 * Splits the cached rows: indices 0..max-1 fill the carousel, and a slice after them backs the
	 * list adapter. newsList must be in the same order as news, because click handlers look items
	 * up in it.
	 */
	private void initNews(List<NewsDbEntity> news, final ArrayList<NewsData> newsList) {
		mCarrusel.setInAnimation(getActivity(),
				R.anim.view_transition_in_right);
		mCarrusel.setOutAnimation(getActivity(),
				R.anim.view_transition_out_right);
		int max;
		// max is how many carousel pages get filled: for example, 2 cached rows give max 2, and 5
		// rows give max 3.
		if (news.size() <= FLIPPER_MAX_NEWS) {
			max = news.size();
		} else {
			max = FLIPPER_MAX_NEWS;
		}

		for (int i = 0; i < max; i++) {
			addNewsToFlipper(i, news.get(i));
		}
		final ArrayList<NewsDbEntity> newsArray = new ArrayList<NewsDbEntity>();
		List<NewsDbEntity> newsListNews;
		// With 12 rows the list shows indices 3 to 9 (seven items). With 10 rows it shows indices
		// 3 to 9 through the other branch. With 2 rows subList(2,2) is empty.
		if (news.size() > LIST_MAX_NEWS + FLIPPER_MAX_NEWS) {
			newsListNews = news.subList(FLIPPER_MAX_NEWS, LIST_MAX_NEWS
					+ FLIPPER_MAX_NEWS);
		} else {
			newsListNews = news.subList(max, news.size());
		}
		newsArray.addAll(newsListNews);
		mNewsAdapter = new NewsListAdapter(getActivity(), newsArray);
		mNewsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Log.i(tag, "Click on news adapter");
				// The list position indexes newsArray, not news, so position 0 here is the row
				// just after the carousel items.
				NewsDbEntity newsDbItem = newsArray.get(position);
				NewsData n = findNewsData(newsDbItem.newsId, newsList);
				Bitmap bmp = ViewUtils.createBitmapFromBlob(newsArray.get(position).image);
				goToNews(n, bmp);
			}
		});
		mNewsListView.setAdapter(mNewsAdapter);
		// The carousel starts flipping three seconds after the news is laid out.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				mCarrusel.startFlipping();
			}
		}, 3000);
	}

	/**
	 * Linear search by id through the mapped list; returns null when no item has that id.
	 */
	protected NewsData findNewsData(int newsId, ArrayList<NewsData> newsList) {
		for (NewsData newsData : newsList) {
			if (newsId == newsData.getNewsId()) {
				return newsData;
			}
		}
		Log.w(tag, "News item not found on the list");
		return null;
	}

	/**
	 * Index 0, 1 or 2 picks the carousel page whose footer, page indicator and image are filled. A
	 * null row is skipped.
	 */
	private void addNewsToFlipper(int fliperIndex, NewsDbEntity newsData) {
		if (newsData != null) {
			View footer;
			ImageView fliperIndicatorImg, newsImage;
			switch (fliperIndex) {
			case 0:
				footer = getView().findViewById(R.id.home_starred_news_1_footer);
				if (footer == null) {
					Log.i(tag, "The footer is null");
				}
				fliperIndicatorImg = (ImageView) footer.findViewById(R.id.home_starred_news_pag1);
				newsImage = (ImageView) getView().findViewById(R.id.home_starred_news_1);
				break;
			case 1:
				footer = getView().findViewById(R.id.home_starred_news_2_footer);
				fliperIndicatorImg = (ImageView) footer
						.findViewById(R.id.home_starred_news_pag2);
				newsImage = (ImageView) getView().findViewById(R.id.home_starred_news_2);
				break;
			case 2:
				footer = getView().findViewById(R.id.home_starred_news_3_footer);
				fliperIndicatorImg = (ImageView) footer
						.findViewById(R.id.home_starred_news_pag3);
				newsImage = (ImageView) getView().findViewById(R.id.home_starred_news_3);
				break;
			// Any other index reuses the first page's views.
			default:
				footer = getView().findViewById(R.id.home_starred_news_1_footer);
				fliperIndicatorImg = (ImageView) footer
						.findViewById(R.id.home_starred_news_pag1);
				newsImage = (ImageView) getView().findViewById(R.id.home_starred_news_1);
			}
			// Marks the page indicator dot for this index as selected, so only dots for filled
			// pages are selected.
			fliperIndicatorImg.setSelected(true);
			setNewsFlipperData(newsData, footer, newsImage);
		}
	}
	
	/**
	 * The image bytes come from the row's stored blob, not from a download.
	 */
	private void setNewsFlipperData(NewsDbEntity newsData, View footer, ImageView newsImage) {
		TextView title = (TextView) footer.findViewById(R.id.home_starred_news_title);
		title.setText(newsData.headline);
		TextView source = (TextView) footer.findViewById(R.id.home_starred_news_source);
		source.setText(newsData.newsSource);
		ViewUtils.loadImageFromBlob(newsData.image, newsImage);
		
	}

	/**
	 * Rebuilds the screen from the database. It maps every cached row to a NewsData and passes
	 * both lists to initNews. With no rows it asks for a remote fetch, and the fetch's results
	 * come back through processResult.
	 */
	private void loadData() {
		ArrayList<NewsData> newsList = new ArrayList<NewsData>();
		if (newsDB == null) {
			newsDB = new NewsDb(getActivity());
		}
		// The database helper is opened lazily here and in processResult, whichever runs first.
		List<NewsDbEntity> news = newsDB.fetchAllNews();
		if (news != null && news.size() > 0) {
			for (NewsDbEntity newsDbEntity : news) {
				NewsData n = new NewsData();
				n.setNewsId(newsDbEntity.newsId);
				n.setContent(newsDbEntity.content);
				n.setHeadline(newsDbEntity.headline);
				n.setSummary(newsDbEntity.summary);
				n.setDate(AppUtils.convertStringDateToCalendar(newsDbEntity.date));
				n.setNewsSource(newsDbEntity.newsSource);
				n.setNewsSourceUrl(newsDbEntity.newsSourceUrl);
				n.setImageUrl(newsDbEntity.imageUrl);
				newsList.add(n);
			}
			// Carousel taps read this list by index, so index 0 is the first cached row.
			mNewsLists = newsList;
			initNews(news, newsList);
		} else {
			showToast("There are no news");
			doStartTask();
			// With an empty cache this is an empty list, so the carousel size checks in onClick
			// ignore taps.
			mNewsLists = newsList;						
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTask != null) {
			mTask.cancel(true);
		}
		if (newsDB != null) {
			newsDB.close();
			newsDB = null;
		}
		// Drops the shared reference so getInstance creates a new fragment next time.
		mInstance = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.matchResult) {
			@SuppressWarnings("unused")
			NewsData mr = (NewsData) v.getTag();
		} else if (v.getId() == R.id.home_starred_news_1) {
			// Carousel page 1 maps to mNewsLists index 0, matching the order initNews used to fill
			// the pages. The size check skips taps on pages that were never filled.
			if (mNewsLists != null && mNewsLists.size() > 0) {
				NewsData mr = mNewsLists.get(0);
				goToNews(mr,  ((BitmapDrawable) mCarruselImage1.getDrawable()).getBitmap());
			}
		} else if (v.getId() == R.id.home_starred_news_2) {
			if (mNewsLists != null && mNewsLists.size() > 1) {
				NewsData mr = mNewsLists.get(1);
				goToNews(mr,  ((BitmapDrawable) mCarruselImage2.getDrawable()).getBitmap());
			}
		} else if (v.getId() == R.id.home_starred_news_3) {
			if (mNewsLists != null && mNewsLists.size() > 2) {
				NewsData mr = mNewsLists.get(2);
				goToNews(mr,  ((BitmapDrawable) mCarruselImage3.getDrawable()).getBitmap());
			}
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
		return "Noticias";
	}
	
	@Override
    protected String getAnalyticsPageName() {
    	return "News";
    }

	/**
	 * Inserts each remote item whose id is not yet stored and starts one image download per
	 * inserted item. Every finished download stores its bitmap and decrements mImagesLeft, and the
	 * one that reaches zero reloads the screen and closes the progress dialog.
	 */
	public void processResult(List<NewsData> remoteNews) {
		Log.i(tag , "Got the results " + remoteNews.size());
		if (newsDB == null) {
			newsDB = new NewsDb(getActivity());
		}
		// The count must be taken before the loop, because createRow inserts each new id and
		// rowExists would then report it as present. For example, 5 remote items with 2 already
		// stored give 3 pending downloads.
		mImagesLeft = calculateNewNews(remoteNews);
		boolean updatedNews = false;
		for (final NewsData news : remoteNews) {
			// Already stored ids are neither rewritten nor downloaded again.
			if (!newsDB.rowExists(news.getNewsId())) {
				updatedNews = true;
				newsDB.createRow(news);
				DownloadBitmapTask task = new DownloadBitmapTask(new BitmapDownloadListener() {
					
					@Override
					public void onBitmapDownloaded(Bitmap bmp) {
						// onDestroy closed the database: the screen is gone.
						if (newsDB == null) {
							return;
						}
						saveImageToNewsDb(news.getNewsId(), bmp);
						mImagesLeft--;
						// Only the download that brings the count to zero rebuilds the screen, so
						// loadData sees every new image blob.
						if (mImagesLeft == 0) {
							loadData();
							HomeActivity ha = (HomeActivity) getActivity();
							ha.hideProgressDialog();
						}
					}
				});
				task.execute(news.getImageUrl());
			} else {
				Log.i(tag , "THe news was already on the db update ? No");				
			}
		}
		// Keep the progress dialog up until every new image is downloaded
		if (updatedNews) {
			// The dialog is shown only when at least one download was started, because only the
			// last download closes it.
			HomeActivity ha = (HomeActivity) getActivity();
			ha.showProgressDialog();
		} else {
			showToast("No hay contenido nuevo");			
		}
	}

	/**
	 * Counts remote ids that have no row in newsDB yet; duplicate ids in the list would each be
	 * counted.
	 */
	private int calculateNewNews(
			List<NewsData> remoteNews) {
		int newEntries = 0;
		for (NewsData news : remoteNews) {
			if (!newsDB.rowExists(news.getNewsId())) {
				newEntries++;
			}
		}
		return newEntries;
	}

/** This is used for persisting the image **/
	
	private void saveImageToNewsDb(int newsId, Bitmap bitmap) {
	  if (bitmap != null) {
		  // Width times height is only the starting buffer capacity: a 200x100 bitmap starts with
		  // 20000 bytes, and the stream grows as needed.
		  int size = bitmap.getHeight() * bitmap.getWidth();
		  
	      ByteArrayOutputStream out = new ByteArrayOutputStream(size);
	      // PNG is lossless, so the quality value 100 does not change the stored bytes.
	      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	      byte[] imageBytes = out.toByteArray();
	      newsDB.updateNewsImage(newsId, imageBytes);
	      Log.i(tag, "File downloaded and saved");
	  } else {
		  Log.w(tag, "Bitmap is null, so not updating it on db");
	  }
	}

	@Override
	public void doSpecificTaskStart() {
		// Refreshes without the loading dialog.
		doGetNews(false);

	}
}

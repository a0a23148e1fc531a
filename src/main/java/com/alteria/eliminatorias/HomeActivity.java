/*
 * Decides which fragment fills the home container as tabs are picked and Back is pressed, and
 * sends menu, refresh and share actions to whatever is on screen. The shared state is
 * mSecondaryFragments and mShownFragment: showTab reads a tab's slot to choose between its
 * secondary and its root, hides mShownFragment and records the new one, while removeFragment and
 * onBackPressed clear them. Every fragment transaction is executed at once, so the next call
 * already sees isAdded and getView up to date. A secondary registered with
 * setSecondaryFragmentVisible appears only on the next showTab, for example through moveToTab.
 */
package com.alteria.eliminatorias;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alteria.eliminatorias.config.ShareKitConfig;
import com.alteria.eliminatorias.fragments.EliminatoriasDialogFragment;
import com.alteria.eliminatorias.fragments.EliminatoriasFragment;
import com.alteria.eliminatorias.fragments.MatchCastFragment;
import com.alteria.eliminatorias.fragments.MatchesFragment;
import com.alteria.eliminatorias.fragments.NewsDetailFragment;
import com.alteria.eliminatorias.fragments.NewsFragment;
import com.alteria.eliminatorias.fragments.PositionsFragment;
import com.alteria.eliminatorias.fragments.TopScorersFragment;
import com.alteria.eliminatorias.utils.AppUtils;
import com.alteria.sharekit.FacebookShareKit;
import com.alteria.sharekit.TwitterShareKit;
import com.alteria.sharekit.twitter.TwitterSendTweetTask;
import com.alteria.sharekit.widgets.SupportShareDialog;

/**
 * The launcher: four action-bar tabs, news (0), matches (1), standings (2) and top scorers (3). A tab
 * shows the secondary fragment registered for it (match cast, news detail, team, player) in place of
 * its root, and Back goes back to the root. Root fragments stay added and are hidden while another
 * tab shows.
 */
public class HomeActivity extends CheckUpdateFragment implements ActionBar.TabListener,
		SupportShareDialog.ShareKitShareInterface {

	/**
	 * The order of the titles fixes the tab indices used by getRootFragment, mSecondaryFragments
	 * and moveToTab: index 1 is the matches and 3 the top scorers.
	 */
	private static final String[] TAB_TITLES = { "Noticias", "Partidos", "Posiciones", "Goleadores" };

	private static final String PROGRESS_DIALOG_TAG = "progress";

	/**
	 * The secondary fragment of each tab, or null while the tab shows its root.
	 */
	private final EliminatoriasFragment[] mSecondaryFragments = new EliminatoriasFragment[TAB_TITLES.length];

	/**
	 * The fragment now visible, which showTab hides before showing another; null before the first
	 * tab shows and right after removeFragment takes it away.
	 */
	private EliminatoriasFragment mShownFragment;

	private FacebookShareKit mFacebookShareKit;

	private TwitterShareKit mTwitterShareKit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the tabs are added, because adding the first tab runs
		// showTab, which adds its fragment to home_container.
		setContentView(R.layout.home);

		mFacebookShareKit = new FacebookShareKit(this, ShareKitConfig.FACEBOOK_APP_ID, ShareKitConfig.FACEBOOK_APP_SECRET);
		mTwitterShareKit = new TwitterShareKit(this, ShareKitConfig.CONSUMER_KEY, ShareKitConfig.CONSUMER_SECRET,
				ShareKitConfig.CALLBACK_URL, new TwitterSendTweetTask.TwitterSendTweetResultCallback() {
					@Override
					public void sendTweetCallback(boolean success, String errorMsg) {
						// A failed tweet shows the error message the kit hands back instead of the
						// success text.
						AppUtils.showToast(HomeActivity.this, success ? "Publicado en Twitter" : errorMsg);
					}
				});

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, which shows the news.
		for (String title : TAB_TITLES) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}

		doGetAppConfig();
	}

	@Override
	protected String getAppName() {
		return "eliminatorias";
	}

	@Override
	protected void showTwoButtonDialog(String actionName, String title, String msg, String positiveAction) {
		EliminatoriasDialogFragment.newTwoButtonDialogInstance(actionName, title, msg, positiveAction)
				.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	protected void showOneButtonDialog(String title, String body) {
		EliminatoriasDialogFragment.newOneButtonDialogInstance(title, body).show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		showTab(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Registers the fragment to show in place of the tab's root; an earlier one of that tab is
	 * removed.
	 */
	public void setSecondaryFragmentVisible(int tab, EliminatoriasFragment fragment) {
		EliminatoriasFragment old = mSecondaryFragments[tab];
		// The new fragment is only stored here, not displayed. Registering the same fragment again
		// keeps it; a different older one is removed, and if that one was on screen removeFragment
		// clears mShownFragment so showTab will not try to hide it.
		mSecondaryFragments[tab] = fragment;
		if (old != null && old != fragment) {
			removeFragment(old);
		}
	}

	/**
	 * Selects the tab, or shows it again when it is already selected.
	 */
	public void moveToTab(int tab) {
		// Selecting the tab that is already selected only reaches onTabReselected, which does
		// nothing, so showTab is called directly to pick up a secondary just registered.
		if (getSupportActionBar().getSelectedNavigationIndex() == tab) {
			showTab(tab);
		} else {
			getSupportActionBar().setSelectedNavigationItem(tab);
		}
	}

	@Override
	public void onBackPressed() {
		int tab = getSupportActionBar().getSelectedNavigationIndex();
		EliminatoriasFragment secondary = mSecondaryFragments[tab];
		if (secondary != null) {
			// The slot is cleared before showTab so that it falls back to the root; removeFragment
			// has already nulled mShownFragment, so the removed fragment is not hidden as well.
			mSecondaryFragments[tab] = null;
			removeFragment(secondary);
			showTab(tab);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows the tab's secondary fragment, or its root, and hides the one shown before.
	 */
	private void showTab(int tab) {
		EliminatoriasFragment fragment = mSecondaryFragments[tab] != null ? mSecondaryFragments[tab] : getRootFragment(tab);
		// Picking the fragment already on screen changes nothing, so no transaction runs and the
		// title and menu are not refreshed.
		if (fragment == mShownFragment) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (mShownFragment != null) {
			ft.hide(mShownFragment);
		}
		// The root fragments come from getInstance, so after the first visit they are still added
		// and only shown again; a secondary is added the first time it is shown.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.home_container, fragment);
		}
		ft.commit();
		// Running the transaction now makes isAdded true and the view present before this method
		// returns, which the next showTab and reloadMatches depend on.
		fm.executePendingTransactions();
		mShownFragment = fragment;
		getSupportActionBar().setTitle(fragment.getActivityTitle());
		supportInvalidateOptionsMenu();
	}

	private EliminatoriasFragment getRootFragment(int tab) {
		switch (tab) {
		case 0:
			return NewsFragment.getInstance();
		case 1:
			return MatchesFragment.getInstance();
		case 2:
			return PositionsFragment.getInstance();
		default:
			return TopScorersFragment.getInstance();
		}
	}

	private void removeFragment(EliminatoriasFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().remove(fragment).commit();
		// Executed at once so the fragment is gone before a following showTab adds or shows
		// another.
		fm.executePendingTransactions();
		if (mShownFragment == fragment) {
			mShownFragment = null;
		}
	}

	/**
	 * The standings are computed from the matches, so they are loaded again after new results.
	 */
	public void reloadMatches() {
		PositionsFragment positions = PositionsFragment.getInstance();
		// A null view means the standings tab has not been shown yet, so there is nothing on
		// screen to reload.
		if (positions.getView() != null) {
			positions.reloadFragment();
		}
	}

	/**
	 * The dialog is added at once, so that a hideProgressDialog that follows finds it.
	 */
	public void showProgressDialog() {
		EliminatoriasDialogFragment.newProgressDialogInstance(getString(R.string.app_loading))
				.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
		getSupportFragmentManager().executePendingTransactions();
	}

	public void hideProgressDialog() {
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
		// Does nothing when no progress dialog is showing, so it may be called more than once.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Shares what the shown screen offers: other apps get it from the dialog, Facebook and Twitter
	 * through their kits.
	 */
	public void showShareDialog() {
		// The name, link, message and image all come from the fragment on screen, so what is
		// shared follows the current tab and screen.
		EliminatoriasFragment f = mShownFragment;
		SupportShareDialog.newInstance(f.getShareName(), f.getShareLinkUrl(), f.getShareMsg(), f.getShareImageUrl(), this)
				.show(getSupportFragmentManager(), "share");
	}

	@Override
	public void shareOnFacebook(String name, String link, String msg, String imgUrl) {
		mFacebookShareKit.shareOnFacebook(name, link, msg, imgUrl);
	}

	@Override
	public void shareOnTwitter(String name, String link, String msg, String imgUrl) {
		// Only the message reaches Twitter; the name, link and image are not passed on.
		mTwitterShareKit.shareOnTwitter(msg);
	}

	@Override
	protected void onDestroy() {
		mFacebookShareKit.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	/**
	 * Shows the source, YouTube and calendar items only on the screens that handle them, and the
	 * settings only on the standings.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mShownFragment != null) {
			// The fragment's own updateMenu runs first with the current tab index; the lines below
			// only turn the cast and source items on, never off, and then set the settings item
			// either way.
			mShownFragment.updateMenu(getSupportActionBar().getSelectedNavigationIndex(), menu);
			if (mShownFragment instanceof MatchCastFragment) {
				menu.findItem(R.id.action_watch_on_youtube).setVisible(true);
				menu.findItem(R.id.action_add_to_calendar).setVisible(true);
			} else if (mShownFragment instanceof NewsDetailFragment) {
				menu.findItem(R.id.action_view_source).setVisible(true);
			}
			menu.findItem(R.id.action_settings).setVisible(mShownFragment instanceof PositionsFragment);
		}
		return true;
	}

	/**
	 * Refresh and share are handled here; the other items go on to the shown fragment.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			// Refresh restarts the loading task of the fragment on screen.
			mShownFragment.doStartTask();
			return true;
		} else if (item.getItemId() == R.id.action_share) {
			showShareDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

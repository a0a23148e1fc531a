package com.alteria.eliminatorias.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alteria.eliminatorias.HomeActivity;
import com.alteria.eliminatorias.R;
import com.alteria.eliminatorias.datatypes.MatchData;
import com.alteria.eliminatorias.datatypes.NewsData;
import com.alteria.eliminatorias.utils.AppUtils;

/**
 * Abstract super class for the app's fragments
 */
public abstract class EliminatoriasFragment extends SherlockFragment implements View.OnClickListener {

	/** The fragment tag to identify it */
	protected static String tag = "Eliminatorias";
	private static final String ANALYTICS_SITE_NAME="/eliminatorias/";
	/**
	 * A reference to the options menu.
	 */
	protected Menu mMenu;
	
	/**
	 * Subclass-specific work, run through doStartTask().
	 */
	protected abstract void doSpecificTaskStart();

	public EliminatoriasFragment() {
	}

	public String getShareImageUrl() {
		return "http://test.fixtureapp.example/eliminatorias/images/eliminatorias_logo.png";

	}

	public String getShareLinkUrl() {
		return "https://play.google.com/store/apps/details?id=com.alteria.eliminatorias";

	}

	public String getShareName() {
		return getString(R.string.app_default_share_subject);
	}

	public String getShareMsg() {
		return getString(R.string.app_default_share_text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tag is static and shared by every subclass, so each onCreate overwrites it. Logs that
		// use tag carry the name of the fragment created last.
		EliminatoriasFragment.tag = getClass().getSimpleName();
	}

	/**
	 * Starts the fragment specific task
	 */
	public void doStartTask() {
			doSpecificTaskStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EliminatoriasFragment.tag = getClass().getSimpleName();
		Log.i(getClass().getSimpleName(), "onCreate");
	}

	@Override
	public void onResume() {
		Log.i(getClass().getSimpleName(), "onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// "ftab" holds getInitSelectedTab(). It is written again after super, so that is the value
		// left in outState.
		outState.putInt("ftab", getInitSelectedTab());
		super.onSaveInstanceState(outState);
		outState.putInt("ftab", getInitSelectedTab());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(tag, "OnConfiguration Changed ");
	}

	public void onClick(final View v) {
		Log.w(tag, "the view was not defined on the click method.");
	}

	@Override
	public void onDestroy() {
		Log.i(getClass().getSimpleName(), "onDestroy");
		super.onDestroy();
	}

	/**
	 * Creates and shows a Toast with the given message
	 * @param msg the message to display on the Toast
	 */
	public void showToast(String msg) {
		// Call only while attached, because the toast is built from getActivity().
		Toast toast = Toast.makeText(getActivity(), msg,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/**Creates and shows a Toast with the given message
	 * @param msg the message to display on the Toast
	 * */
	public void showToast(int msg) {
		// msg is a string resource id, not a number to display.
		Toast toast = Toast.makeText(getActivity(), msg,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(getClass().getSimpleName(), "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**Sends the Intent to share the String with other apps
	 * @param subject the subject, added only if it differs from the text
	 * @param text the core of the message, this will be on the body
	 */
	public void share(String subject, String text) {
		// subject must not be null, since it is compared with equals. For example share("Hi",
		// "Hi") sends only EXTRA_TEXT.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		if (!subject.equals(text))
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		startActivity(Intent.createChooser(intent, "Share"));
	}

	/**Displays a simple Toast with the error
	 * @param status the status error
	 * @param errors the message
	 */
	public void onFailure(int status, String errors) {
		// For example status 404 with errors "Not Found" shows "Error:404 - Not Found".
		AppUtils.showToast(getActivity(), "Error:" + status + " - " + errors);
	}

	/**Callback for the service connection exceptions
	 * @param title the title of the failure
	 * @param msg the message of the failure
	 * @param cause the cause of the exception (if any)
	 */
	public void onFailure(final String title, final String msg,final Throwable cause) {
		// Any non-null title and msg give the same generic service-error toast, whether or not
		// they match. If either is null, no toast is shown and only an error is logged.
		if (title != null && msg != null) {
			if (msg.equals(title)) {
				AppUtils.showToast(getActivity().getApplicationContext(),
						R.string.app_common_service_exception);
			} else {
				AppUtils.showToast(getActivity().getApplicationContext(),
						R.string.app_common_service_exception);
			}
		} else {
			Log.e(tag, "Something is wrong with the Failure msg");
		}

	}

	/**Goes to the Match Detail
	 * @param mr the matchData to display
	 */
	protected void goToMatch(MatchData mr) {
		MatchCastFragment fragment = MatchCastFragment.newInstance(mr);
		openSecondaryFragment(fragment);
	}

	/**Goes to the Team
	 * @param playerTeam the team name
	 */
	protected void goToTeam(String playerTeam) {
		TeamFragment fragment = TeamFragment.getFragmentInstance(playerTeam);
		openSecondaryFragment(fragment);
	}

	/**
	 * @param news news data 
	 * @param picture a preloaded image (can be null)
	 */
	protected void goToNews(NewsData news, Bitmap picture) {
		Bundle args = new Bundle();
		args.putSerializable("news", news);
		args.putParcelable("newsImg", picture);
		NewsDetailFragment fragment = NewsDetailFragment.getFragmentInstance(args);
		openSecondaryFragment(fragment);
	}
	
	/**
	 * @param fragment the fragment to be opened on its tab
	 */
	private void openSecondaryFragment(EliminatoriasFragment fragment) {
		// The host must be HomeActivity or the cast throws. The fragment is registered for its tab
		// first and only then is that tab selected, so the tab opens already showing it.
		final HomeActivity ha = (HomeActivity) getActivity();
		ha.setSecondaryFragmentVisible(fragment.getInitSelectedTab(), fragment);
		ha.moveToTab(fragment.getInitSelectedTab());
	}

	/**
	 * @param playerName the player name 
	 * @param playerTeam the team name
	 */
	protected void goToPlayer(String playerName, String playerTeam) {
		PlayerFragment fragment = PlayerFragment.getFragmentInstance(playerName, playerTeam);
		openSecondaryFragment(fragment);
	}
	
	/**
	 * Opens the preferences screen
	 */
	protected void goToPreferences() {
		
		Intent i = new Intent(getActivity(), FragmentPreferences.class);
		getActivity().startActivity(i);
	}
	
	/**Return the layout to be used for that fragment
	 * @param inflater the layout inflater
	 * @param container the container
	 * @param savedInstanceState the parceble from onSaveInstanceState
	 * @return the rootView
	 */
	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**Return the tab associated with this fragment.
	 * @return the tab associated with this fragment
	 */
	public abstract int getInitSelectedTab();
	
	/**returns the title for the fragment
	 * @return the title for the fragment
	 */
	public abstract String getActivityTitle();
	
	/**add the default global items of the Menu; does nothing by default
	 * @param menu the menu instance
	 */
	public void addDefaultMenuOptions(Menu menu){
		 
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onCreateOptionsMenu(com.actionbarsherlock.view.Menu, com.actionbarsherlock.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	
	/**Hides the source and youtube items of the stored menu
	 * @param currentPosition
	 */
	@Deprecated
	public void updateMenu(int currentPosition){
		
		// Works on the stored mMenu and only logs a warning when it is null. Items are matched by
		// comparing their title with the string resources, and matches are hidden, not removed.
		if(mMenu!=null){
			Log.i(tag, "Updating the menu"+mMenu.size()+" elements");
			 for(int i=0; i< mMenu.size();i++){
				 MenuItem item = mMenu.getItem(i);
				 if(getString(R.string.app_action_view_source_url).equals(item.getTitle())){
					 Log.i(tag, "Removed element");
					item.setVisible(false);
				 }else if(getString(R.string.app_action_watch_on_youtube).equals(item.getTitle())){
					 Log.i(tag, "Removed element");
					item.setVisible(false);
				 }
			 }
		}else{
			Log.w(tag, "The menu instance was null");
		}
	}
	
	/**Hides the source, youtube and calendar items of the given menu
	 * @param currentPosition
	 * @param m
	 */
	public void updateMenu(int currentPosition, Menu m){
		
		// Same title matching as the deprecated overload, but on the given menu, and it also hides
		// the add-to-calendar item. Items whose titles differ from these resources stay as they
		// are.
		if(m!=null){
			Log.i(tag, "Updating the menu: "+m.size()+" elements");
			 for(int i=0; i< m.size();i++){
				 MenuItem item = m.getItem(i);
				 if(getString(R.string.app_action_view_source_url).equals(item.getTitle())){
					item.setVisible(false);
				 }else if(getString(R.string.app_action_watch_on_youtube).equals(item.getTitle())){
					item.setVisible(false);
				 }else if(getString(R.string.app_action_add_to_calendar).equals(item.getTitle())){
					item.setVisible(false);
				 }
			 }
		}else{
			Log.w(tag, "The m instance was null");
		}
	}
	
	/**
	 * Returns the the page name as in #ANALYTICS_SITE_NAME 
	 * @return the page name as in #ANALYTICS_SITE_NAME
	 */
	protected abstract String getAnalyticsPageName();

	/**
	 * Reloads the fragment; does nothing by default
	 */
	public void reloadFragment() {
		
	}
	
	
}

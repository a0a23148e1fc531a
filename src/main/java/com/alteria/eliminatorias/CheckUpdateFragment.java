/*
 * Base activity that asks a configuration service for actions aimed at this app and shows at most
 * one dialog per fetch. doGetAppConfig cancels any running request, sends the app name, device
 * language and installed version through a ServiceTask, and its callback walks the returned
 * actions in order, stopping at the first that leads to a dialog. An action named "update_" plus
 * the app name offers an update whenever the server's version differs from the installed one.
 * Other named actions are shown once each, tracked as keys in a private SharedPreferences file.
 * Subclasses supply the app name and both dialog kinds, and can read the last action's text from
 * the protected fields.
 */
package com.alteria.eliminatorias;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alteria.eliminatorias.api.reponse.AppConfigResponse;
import com.alteria.eliminatorias.services.actions.GetAppConfigAction;
import com.alteria.eliminatorias.services.core.AsyncCallback;
import com.alteria.eliminatorias.services.core.Param;
import com.alteria.eliminatorias.services.core.ServiceResult;
import com.alteria.eliminatorias.services.core.ServiceTask;
import com.alteria.scoreboard.datatypes.ActionData;

import java.util.List;
import java.util.Locale;

public abstract class CheckUpdateFragment extends SherlockFragmentActivity {

	private static final String TAG = "CheckUpdateFragment";

	protected static final int DIALOG_NOTIFICATION = 234322;

	protected static final int DIALOG_UPDATE_OR_NEW_APP = 234324;

	/**
	 * Name of the private preferences file whose keys are action names already shown; the code
	 * here only checks whether a key exists, not its value.
	 */
	private static final String PREFERENCES_KEY = "com.alteria.eliminatorias.app_update_preferences";

	protected String mDialogText;

	protected String mDialogMsg;

	protected String mDialogPositiveAction;

	/**
	 * Set to each action's name as the loop visits it, so after the loop it holds the last name
	 * checked.
	 */
	protected String mDialogAction;

	/**
	 * Version string taken from the update action's extra, compared with the installed version
	 * name.
	 */
	protected String mNewVersion;

	/**
	 * Current request, kept so a new fetch or onDestroy can cancel it.
	 */
	private ServiceTask mTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTask != null){
			mTask.cancel(true);
		}
	}

	/**
	 * @param appName
	 * @return the name of the update action for the given app
	 */
	private String getUpdateAppAction(String appName) {
		// For example, app name "eliminatorias" gives "update_eliminatorias", which is matched
		// against each action name.
		return ("update_"+appName);
	}


	/**
	 * Implements a resultful request for the App Configuration.
	 */
	public void doGetAppConfig(){
		final String appName = getAppName();
		// Only one request runs at a time: an earlier one is cancelled before the new task
		// replaces it.
		if(mTask != null){
			mTask.cancel(true);
		}
		mTask = new ServiceTask(this, new GetAppConfigAction(this));

		Param app = new Param("app", appName);

		final String lang = Locale.getDefault().getISO3Language();
		Log.i(TAG, "The current language on the device is "+ lang);
		// Three-letter ISO 639 code such as "spa"; a null code falls back to "spa".
		Param langParam = new Param("config_lang", (lang==null?"spa":lang));
		String vName = null;
		Param versionNameParam = null;
		// If the lookup fails, both vName and versionNameParam stay null, so the request goes out
		// without a version and any update action is skipped.
		try {
			vName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionNameParam = new Param("app_version", vName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Could not find app version name");
			e.printStackTrace();
		} 

		final String versionName = vName;
		mTask.setCallback(new AsyncCallback<ServiceResult>() {
			@Override
			public void onSuccess(ServiceResult result) {
				try {
					// The first result must be an AppConfigResponse; a failed cast or a null
					// action list lands in the catch below and no dialog is shown.
					AppConfigResponse res = (AppConfigResponse)result.getResult(0);
					List<ActionData> actions = res.getActions();
					String updateAction = getUpdateAppAction(appName);
					for (ActionData a : actions) {
						mDialogAction = a.getActionName();
						if ((updateAction.equals(a.getActionName()))) {
							//Update action
							mNewVersion = a.getActionExtra();
							// Skips the update when the installed version is unknown or equals the
							// offered one. Any other difference counts as new: installed "1.2"
							// with server "1.3" shows the dialog, while "1.3" with "1.3" moves on
							// to the next action.
							if ((versionName == null) || (versionName.equals(mNewVersion))) {
								continue;
							}
							mDialogText = a.getActionTitle();
							mDialogMsg = a.getActionMessage();
							mDialogPositiveAction = a.getActionExtra2();
							//There is a new version, show dialog
							if (mDialogPositiveAction != null) {
							showTwoButtonDialog(a.getActionName(), mDialogText, mDialogMsg, mDialogPositiveAction);
							}
							return;
						} else if (a.getActionName() != null) {
							mDialogText = a.getActionTitle();
							mDialogMsg = a.getActionMessage();

							mDialogPositiveAction = a.getActionExtra2();
							// Requiring more than one character means an empty or single-character
							// extra takes the one-button path instead.
							if ((mDialogPositiveAction != null) && (mDialogPositiveAction.length() > 1)) {
							//The action has a positive action, show a two button dialog once
								SharedPreferences shpr = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
								// The two-button dialog appears only while the action name is not
								// yet a key in the preferences.
								if (!shpr.contains((a.getActionName()))) {
									if (mDialogPositiveAction != null) {
										showTwoButtonDialog(a.getActionName(), mDialogText, mDialogMsg, mDialogPositiveAction);
									}
									return;
								} else {
									Log.d(TAG, "Dialog was already shown: "+ a.getActionName());
								}
							} else {

								SharedPreferences shpr = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
								// The name is recorded right after the dialog is shown, so later
								// fetches skip this action and move on to the next.
								if (!shpr.contains(a.getActionName())) {
									//Show a notification instead
									showOneButtonDialog(mDialogText, mDialogMsg);
									updateSharedPreferences(a.getActionName());
									return;
								} else {
									Log.d(TAG, "Dialog was already shown: "+ a.getActionName());
								}
							}
						}
					}

				} catch (Exception e) {
					//Something went wrong with the response
					Log.d(TAG, "Something went wrong while processing app update response");
				}

			}

			// Both failure callbacks just log; no dialog is shown.
			@Override
			public void onFailure(int status, String errors) { 
				Log.d(TAG,"Error:"+status+" - "+errors);
			}

			@Override
			public void onFailure(String resultMessage, String errors, Throwable exception) {
				Log.d(TAG,"Error:"+resultMessage+" - "+errors);
			}
		});

		// Parameters go in the order app, language, version; the version parameter is null when
		// the package lookup failed.
		mTask.execute(app, langParam, versionNameParam);

	}


	/**
	 * Updates the shared preferences with the action name
	 * 
	 * @param actionName
	 */
	protected void updateSharedPreferences(String actionName) {
		SharedPreferences shpr = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		// Writes only when the key is absent; commit saves the change synchronously before
		// returning.
		if (!shpr.contains(actionName)) {
			shpr.edit().putString(actionName, "seen").commit();
		}
	}


	/**
	 * Shows a dialog with a positive action for the given action name.
	 * 
	 * @param actionName
	 * @param title
	 * @param msg
	 * @param positiveAction
	 */
	protected abstract void showTwoButtonDialog(String actionName, String title, String msg, String positiveAction);

	/**
	 * @return the name of the app used in the configuration request
	 */
	protected abstract String getAppName();

	/**
	 * Shows a dialog with a single button.
	 * 
	 * @param title
	 * @param body
	 */
	protected abstract void showOneButtonDialog(String title, String body);

}

/*
 * Application subclass that starts crash reporting, prepares the local database and builds request
 * parameters shared across the app. onCreate initialises ACRA, copies the pre-filled database if
 * it is missing, and stops startup with an Error if that copy throws IOException. It then stores
 * the device language and app version as Params that other code reads through the getters.
 */
package com.alteria.eliminatorias;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alteria.eliminatorias.db.DatabaseCreator;
import com.alteria.eliminatorias.services.core.Param;

import java.io.IOException;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")


public class EliminatoriasApplication extends Application {

	private static final String tag = "Eliminatorias";
	private Param versionNameParam;
	private Param langParam;

	@Override
	public void onCreate() {
		// Initialised before the rest of startup so that failures in the database copy below can
		// be reported.
		ACRA.init(this);
		super.onCreate();

		DatabaseCreator databaseCreator = new DatabaseCreator(getApplicationContext());

		try {
			//Create the database if it does not exist and copy the pre-filled one.
			databaseCreator.createDataBase();
			databaseCreator.close();
		}catch (IOException e) {
			throw new Error("Unable to create database");
		}

		String vName = null;
		final String lang = Locale.getDefault().getISO3Language();
		Log.i(tag, "The current language on the device is "+ lang);
		// Same "spa" fallback as the configuration request when the language code is null.
		setLangParam(new Param("config_lang", (lang==null?"spa":lang)));
		// Cleared first so a failed package lookup leaves the version parameter null rather than a
		// stale value.
		setVersionNameParam(null);
		try {
			vName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			setVersionNameParam(new Param("app_version", vName));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(tag, "Could not find app version name");
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * @return the versionNameParam
	 */
	public Param getVersionNameParam() {
		return versionNameParam;
	}

	/**
	 * @param versionNameParam the versionNameParam to set
	 */
	public void setVersionNameParam(Param versionNameParam) {
		this.versionNameParam = versionNameParam;
	}

	/**
	 * @return the langParam
	 */
	public Param getLangParam() {
		return langParam;
	}

	/**
	 * @param langParam the langParam to set
	 */
	public void setLangParam(Param langParam) {
		this.langParam = langParam;
	}

}

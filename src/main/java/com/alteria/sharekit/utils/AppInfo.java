/*
 * A mutable holder for one chooser row: the label, the icon, the receiving activity's class name
 * and its package. Every field starts null and is filled only through its setters, which do no
 * checks, so a row can be read while still half filled.
 */
package com.alteria.sharekit.utils;

import android.graphics.drawable.Drawable;

/**
 * One row of the share chooser: an app that can take the shared text, or one of the kit's own
 * Facebook and Twitter entries.
 */
public class AppInfo {
	private String appName;
	private Drawable appIcon;
	private String appFullName;
	private String appPackageName;

	/**
	 * The label shown in the list, also the sort key of the chooser.
	 */
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	/**
	 * Keeps the very Drawable reference it is given; nothing is copied or scaled here.
	 */
	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	/**
	 * The class name of the activity that receives the share intent.
	 */
	public String getAppFullName() {
		return appFullName;
	}

	public void setAppFullName(String appFullName) {
		this.appFullName = appFullName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
}

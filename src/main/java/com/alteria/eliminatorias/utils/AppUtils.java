/*
 * Groups stateless static helpers; the private constructor keeps the class from being
 * instantiated. The preference helpers all use PreferenceManager's default SharedPreferences, so a
 * value written by putKeyValue is seen by getKeyValue and isPreferenceSet. The date helpers share
 * one rule: stored times are wall-clock times in the server zone and are shown in the device zone,
 * and convertDateToTimeZone builds on convertDateToTimeZoneCalendar. Flag and emblem lookups both
 * derive a resource name from the first three letters of a name and resolve it through
 * loadDrawable.
 */
package com.alteria.eliminatorias.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.Toast;

import com.alteria.eliminatorias.api.SharedConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers: toasts, the default preferences (the ones the settings screen writes), dates,
 * flag and emblem drawables and intents to other apps.
 */
public class AppUtils {

	private static final String tag = "AppUtils";

	/**
	 * The server's time zone: match and news times are wall-clock times there.
	 */
	private static final String SERVER_TIME_ZONE = "GMT-03:00";

	private static final String EMBLEM_PREFIX = "emblem_";

	private static final String YOUTUBE_SEARCH_URL = "https://www.youtube.com/results?search_query=";

	private AppUtils() {
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param msgResId string resource of the message
	 */
	public static void showToast(Context context, int msgResId) {
		Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return the value stored under key in the default preferences, or defaultValue when there is
	 *         none
	 */
	public static String getKeyValue(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	/**
	 * Stores value under key in the default preferences, written before it returns.
	 */
	public static void putKeyValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * @return whether the default preferences hold a value under key
	 */
	public static boolean isPreferenceSet(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
	}

	/**
	 * Reads the calendar's wall-clock fields as a time in the server's zone (GMT-03:00) and
	 * returns that instant in the device's zone. Example: 07/06/2013 21:30 gives 08/06/2013 00:30
	 * on a device in GMT.
	 * @return the converted calendar, or null for null
	 */
	public static Calendar convertDateToTimeZoneCalendar(Calendar date) {
		if (date == null) {
			return null;
		}
		Calendar serverDate = Calendar.getInstance(TimeZone.getTimeZone(SERVER_TIME_ZONE));
		// clear() wipes the current time that getInstance filled in, so no field left unset below
		// keeps a value from now. That includes MILLISECOND, which the six-argument set does not
		// cover and is copied on its own.
		serverDate.clear();
		// Only the wall-clock fields are copied, not the instant. A 21:30 held in the input's own
		// zone is re-read as 21:30 in GMT-03:00.
		serverDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
				date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
		serverDate.set(Calendar.MILLISECOND, date.get(Calendar.MILLISECOND));
		Calendar deviceDate = Calendar.getInstance();
		// The epoch millis carry the instant into a calendar in the device's default zone, whose
		// fields then show that instant's local wall-clock time.
		deviceDate.setTimeInMillis(serverDate.getTimeInMillis());
		return deviceDate;
	}

	/**
	 * The server time converted as convertDateToTimeZoneCalendar does, as "dd/MM/yyyy HH:mm" in the
	 * device's zone.
	 * @return the text, or null for null
	 */
	public static String convertDateToTimeZone(Calendar date) {
		Calendar deviceDate = convertDateToTimeZoneCalendar(date);
		if (deviceDate == null) {
			return null;
		}
		// A fresh SimpleDateFormat per call, because the class is not thread-safe. It formats in
		// the default zone, the same zone deviceDate was built in.
		return new SimpleDateFormat(SharedConstants.MATCH_DATE_FORMAT).format(deviceDate.getTime());
	}

	/**
	 * Parses a stored "dd/MM/yyyy HH:mm:ss" date.
	 * @return the calendar, or null for null or text that does not parse
	 */
	public static Calendar convertStringDateToCalendar(String date) {
		if (date == null) {
			return null;
		}
		try {
			// The fields are read in the device's default zone, and convertDateToTimeZoneCalendar
			// reads back only those fields. The default format is lenient, so out-of-range values
			// roll over (32/01 becomes 01/02) and text after a match is ignored.
			Date parsed = new SimpleDateFormat(SharedConstants.DATE_FORMAT).parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(parsed);
			return calendar;
		} catch (ParseException e) {
			Log.w(tag, "The date cannot be parsed " + date);
			return null;
		}
	}

	/**
	 * The country's flag: the drawable named by the first three letters of the name in lower case
	 * ("Uruguay" gives uru).
	 * @return the flag, or null when there is none
	 */
	public static Drawable loadImageFromCountryName(Context context, String countryName) {
		return loadDrawable(context, countryDrawablePrefix(countryName));
	}

	/**
	 * The team's emblem: the drawable "emblem_" plus the first three letters of the name in lower
	 * case ("Uruguay" gives emblem_uru).
	 * @return the emblem, or null when there is none
	 */
	public static Drawable loadTeamEmblemFromTeamName(Context context, String teamName) {
		String prefix = countryDrawablePrefix(teamName);
		// A null prefix is passed through rather than concatenated, which would look up
		// "emblem_null". loadDrawable then logs the miss.
		return loadDrawable(context, prefix == null ? null : EMBLEM_PREFIX + prefix);
	}

	/**
	 * @return the first three letters of the name in lower case, or null for a name too short
	 */
	private static String countryDrawablePrefix(String name) {
		if (name == null || name.length() < 3) {
			return null;
		}
		// Names shorter than three characters were turned away above, so substring cannot throw.
		// toLowerCase() uses the device's default locale.
		return name.substring(0, 3).toLowerCase();
	}

	private static Drawable loadDrawable(Context context, String resourceName) {
		Drawable drawable = null;
		if (resourceName != null) {
			// getIdentifier returns 0 when the package has no drawable by that name, and the check
			// below relies on that.
			int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
			if (resourceId != 0) {
				drawable = context.getResources().getDrawable(resourceId);
			}
		}
		// A null name and an unknown resource both end here, so every miss is logged with the name
		// that was tried.
		if (drawable == null) {
			Log.e(tag, "could not load image resource " + resourceName);
		}
		return drawable;
	}

	/**
	 * Opens the YouTube search for query.
	 */
	public static void searchYoutubeVideo(Activity activity, String query) {
		String encodedQuery;
		try {
			// URLEncoder uses the form encoding, so spaces become '+': "Uruguay goles" gives
			// "Uruguay+goles".
			encodedQuery = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
			throw new IllegalStateException(e);
		}
		goToWebSite(activity, YOUTUBE_SEARCH_URL + encodedQuery);
	}

	/**
	 * Opens url in the app that shows it, usually the browser.
	 */
	public static void goToWebSite(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// If no installed app handles the intent, startActivity throws ActivityNotFoundException,
		// which reaches the caller.
		activity.startActivity(intent);
	}

	/**
	 * Opens the phone's calendar on a new event.
	 * @param title the event's title
	 * @param start the start, in ms since the epoch
	 * @param end the end, in ms since the epoch
	 */
	public static void addEventToPhoneCalendar(Activity activity, String title, long start, long end) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		// ACTION_INSERT on Events.CONTENT_URI opens the calendar app's event editor filled in from
		// these extras.
		intent.setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
		intent.putExtra(CalendarContract.Events.TITLE, title);
		activity.startActivity(intent);
	}

}

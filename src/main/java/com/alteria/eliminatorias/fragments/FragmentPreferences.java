/*
 * Shows the preference screen built from R.xml.preferences and keeps the team preference's summary
 * showing the selected team. The activity registers itself on the default shared preferences in
 * onCreate and unregisters in onDestroy, so its change callback runs only while the activity
 * exists. onResume refreshes the summary when the screen returns, and onSharedPreferenceChanged
 * refreshes it after each preference change.
 */
package com.alteria.eliminatorias.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alteria.eliminatorias.R;

public class FragmentPreferences extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  public static final String PREF_MY_TEAM_KEY = "prefMyTeamKey";
  public static final String tag = "FragmentPreferences";

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // create the preferences
    addPreferencesFromResource(R.xml.preferences);

    final SharedPreferences shprf = PreferenceManager
        .getDefaultSharedPreferences(this);

    shprf.registerOnSharedPreferenceChangeListener(this);

  };

  @Override
  public void onContentChanged() {
    super.onContentChanged();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Requires the preferences XML to declare a preference with PREF_MY_TEAM_KEY, since
    // findPreference returns null otherwise; the summary is set whenever the key exists, so a
    // stored "" shows "Equipo seleccionado: " with nothing after it.
    final Preference myTeamPref = findPreference(PREF_MY_TEAM_KEY);
    if (isPreferenceSet(myTeamPref.getKey())) {
      myTeamPref.setSummary("Equipo seleccionado: "
          + getKeyValue(PREF_MY_TEAM_KEY));
    }

  }

  /**
   * Checks if the Prefernce is Set
   *
   * @param key
   *          The key to check
   * @return True if it exists False Otherwise
   */
  public boolean isPreferenceSet(final String key) {
    final SharedPreferences sp = PreferenceManager
        .getDefaultSharedPreferences(this);
    return sp.contains(key);
  }

  /**
   * Returns the set preference value
   *
   * @param key
   *          the preference key
   * @return the value, or an empty string if not set
   */
  public String getKeyValue(final String key) {
    // A missing key gives "", so callers cannot tell an unset key from an empty value without
    // isPreferenceSet.
    return PreferenceManager.getDefaultSharedPreferences(this)
        .getString(key, "");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    final String value = PreferenceManager.getDefaultSharedPreferences(this)
        .getString(PREF_MY_TEAM_KEY, "");
    Log.i("FragmentPreferences", "The preference value is " + value);
  }

  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      final String key) {
    final Preference myTeamPref = findPreference(PREF_MY_TEAM_KEY);
    // Runs for a change to any key but always re-reads the team preference; unlike onResume it
    // skips empty values, so clearing the team leaves the previous summary shown.
    if (isPreferenceSet(myTeamPref.getKey())
        && !getKeyValue(PREF_MY_TEAM_KEY).equals("")) {
      myTeamPref.setSummary("Equipo seleccionado: "
          + getKeyValue(PREF_MY_TEAM_KEY));
    }

  }
}

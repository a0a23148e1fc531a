/*
 * Gathers fixed strings used by the API code: names of request parameters, action names (mostly
 * JSON resource names), date patterns and a default language code. A content-section enum sits
 * alongside them. The class holds only constants and no logic, so each value here must match what
 * the server side expects.
 */
package com.alteria.eliminatorias.api;

public class SharedConstants {

    public enum Section {NEWS, MATCHES, TOP_SCORERS}

    /**
     * Keys for a Facebook user id and app token, kept separate from the URL parameter keys.
     */
    public static final String FACEBOOK_USER_ID = "fbUid";
    public static final String FACEBOOK_APP_TOKEN = "fbTkn";

    // Parameter keys:
    public static final String URL_KEY_DEVICE_ID = "deviceId";
    public static final String URL_KEY_COUNTRY_CODE = "countryCode";
    public static final String URL_KEY_MATCH_ID = "matchId";
    public static final String URL_KEY_SCORE = "score";
    public static final String URL_KEY_USERNAME = "username";
    public static final String URL_KEY_PLAYER_NAME = "playerName";
    /**
     * The team name is sent under "playerTeam", so the constant name and the parameter name
     * differ.
     */
    public static final String URL_KEY_TEAM_NAME = "playerTeam";
    public static final String URL_KEY_PAGE = "page";
    /**
     * The fingerprint goes out under the plain name "key".
     */
    public static final String URL_KEY_FINGERPRINT = "key";
    public static final String URL_KEY_ACTION = "action";
    public static final String URL_KEY_WEEKLY = "weekly";
    /**
     * Carries the language; DEFAULT_LANGUAGE at the end of the class holds the three-letter code
     * "spa".
     */
    public static final String URL_KEY_LANG = "config_lang";
    public static final String URL_KEY_APP_VERSION = "app_version";
    public static final String URL_KEY_APP = "app";


    // actions
    public static final String ACTION_GET_NEWS = "news.json";
    public static final String ACTION_GET_MATCHES = "matches.json";
    public static final String ACTION_GET_MATCH_CAST = "match_cast.json";
    public static final String ACTION_GET_TOP_SCORERS = "top_scores.json";
    public static final String ACTION_GET_PLAYER_INFO = "player.json";
    public static final String ACTION_GET_TEAM_INFO = "team.json";
    /**
     * Unlike the other actions, the app config action has no .json suffix.
     */
    public static final String ACTION_APP_CONFIG = "appconfig";

    // formats
    public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_FORMAT_NO_TIME = "dd/MM/yyyy";
    /**
     * Same as DATE_FORMAT with the seconds dropped; its date part matches DATE_FORMAT_NO_TIME.
     */
    public static final String MATCH_DATE_FORMAT = "dd/MM/yyyy HH:mm";

    // default language
    public static final String DEFAULT_LANGUAGE = "spa";
}

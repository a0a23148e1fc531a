/*
 * Holds sharing credentials and a callback URL as compile-time constants, which Java inlines into
 * the classes that read them, so those classes need recompiling after a change.
 */
package com.alteria.eliminatorias.config;

public class ShareKitConfig {

    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    public static final String CALLBACK_URL = "http://www.dummy.com";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String FACEBOOK_APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
}

/*
 * Holds string constants for a Flutter preferences store, a preference key and an argument, plus
 * one in-app purchase integer.
 */
package com.sollario.feedapp.utilities;

public class FlutterConsts {
    public static final String FLUTTER_PREFS = "flutter_prefs";
    public static final String PREF_KEY = "pref_key";
    public static final String ARG_CONTENT_READY = "arg_content_ready";


    public class InAppPurchase {
        public static final int SUBSCRIPTION_RESTORE = 52431;
    }
}

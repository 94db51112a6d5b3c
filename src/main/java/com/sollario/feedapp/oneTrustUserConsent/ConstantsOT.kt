/*
 * Names shared by the user consent plugin: the channel and method names, the keys of call
 * arguments and intent extras, a request code, and cookie category IDs.
 */
package com.sollario.feedapp.oneTrustUserConsent

const val ONE_TRUST_BANNER_ACTIVITY_REQUEST_CODE = 11111

const val CHANNEL_NAME_USER_CONSENT_PLUGIN = "UserConsentPlugin"

const val INITIALISE = "initialise"
const val METHOD_PRIVACY_SETTINGS = "privacySettings"
const val METHOD_INITIALISE_AND_SHOW = "initialiseAndShow"
const val TRACK_EVENT = "trackEvent"
const val TRACK_PAGE = "trackPage"

/**
 * UserConsentPlugin reads these keys from the Dart argument map and reuses them as intent extra
 * names.
 */
const val KEY_VIA = "via"
const val KEY_DOMAIN_URL = "domainURL"
const val KEY_DOMAIN_ID = "domainId"
const val KEY_CATEGORIES = "categories"


const val NECCESSARY_COOKIES_ID = "C0001"
const val PERFORMANCE_COOKIES_ID = "C0002"
const val FUNCTIONAL_COOKIES_ID = "C0003"
const val TARGETING_COOKIES_ID = "C0004"
const val SOCIAL_COOKIES_ID = "C0005"

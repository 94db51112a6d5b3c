/*
 * Connects the OneTrust headless consent SDK to a Flutter method channel. initOTSDK starts the SDK
 * on an activity, shows either the banner or the preference center, and then hands off to
 * registerCategoriesReceivers. That method attaches broadcast receivers to the action names parsed
 * from a JSON categories string. Each receiver forwards its intent's status to Flutter through
 * callbackToFlutter. All state lives in the companion object and is shared process-wide.
 * initialiseConsentBroadCastReceivers must run before registerCategoriesReceivers, because the
 * latter dereferences the receiver fields with !!. unregisterReceivers detaches the receivers from
 * the application context.
 */
package com.sollario.feedapp.oneTrustUserConsent

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import com.sollario.feedapp.OTInitializerActivity
import org.json.JSONObject
import timber.log.Timber

class OneTrustUserConsentHelper {

    /**
     * Everything is static, so one set of receivers and one consentGroups map serve every caller,
     * and a later initialisation replaces the receiver objects held here.
     */
    companion object {

        /**
         * Refilled by callbackToFlutter on every event and passed as the channel argument, so it
         * holds at most one entry after each callback.
         */
        var consentGroups: HashMap<String, String> = HashMap()

        /**
         * Each receiver field stays null until initialiseConsentBroadCastReceivers builds it;
         * registering or unregistering before that fails on the null.
         */
        private var necessaryCookiesBroadcastReceiver: BroadcastReceiver? = null
        private var performanceCookiesBroadcastReceiver: BroadcastReceiver? = null
        private var functionalCookiesBroadcastReceiver: BroadcastReceiver? = null
        private var targetingCookiesBroadcastReceiver: BroadcastReceiver? = null
        private var socialMediaCookiesBroadcastReceiver: BroadcastReceiver? = null
        private var otConsentUpdatedBroadCastReceiver: BroadcastReceiver? = null

        /**
         * Builds all six receiver objects in a fixed order without registering any of them. One
         * try wraps the calls, so an exception in one builder skips the builders after it.
         */
        fun initialiseConsentBroadCastReceivers(context: Context) {
            try {
                initNecessaryCookiesBroadcastReceiver()
                initPerformanceCookiesBroadcastReceiver()
                initFunctionalCookiesBroadcastReceiver()
                initTargetingCookiesBroadcastReceiver()
                initSocialMediaCookiesBroadcastReceiver()
                initOTConsentUpdateBroadcastReceiver()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun initOTConsentUpdateBroadcastReceiver() {
            // Only logs the action and status, with no Flutter callback.
            // registerCategoriesReceivers registers it under the fixed action "OTConsentUpdated".
            otConsentUpdatedBroadCastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val intentName = intent?.action
                    // getIntExtra falls back to -1 when the intent has no OTT_EVENT_STATUS extra.
                    // With a null intent, the safe calls make both values null.
                    val intentStatus = intent?.getIntExtra("OTT_EVENT_STATUS", -1)
                    showLog(
                        "otConsentUpdatedBroadCastReceiver",
                        "Intent name: $intentName status = $intentStatus"
                    )
                }
            }

        }

        private fun initNecessaryCookiesBroadcastReceiver() {
            try {
                // The group id sent to Flutter is fixed per receiver ("C0001" here), whatever
                // action the receiver was registered under. For example, status 1 on this receiver
                // sends {"C0001": "1"}.
                necessaryCookiesBroadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        val intentName = intent.action
                        val intentStatus = intent.getIntExtra("OTT_EVENT_STATUS", -1)
                        callbackToFlutter("C0001", intentStatus)
                        showLog(
                            "necessaryCookiesBroadcastReceiver",
                            "Intent name: $intentName status = $intentStatus"
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun initPerformanceCookiesBroadcastReceiver() {
            try {
                // Same shape as the necessary receiver, but reports under the id "C0002".
                performanceCookiesBroadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        val intentName = intent.action
                        val intentStatus = intent.getIntExtra("OTT_EVENT_STATUS", -1)
                        callbackToFlutter("C0002", intentStatus)
                        showLog(
                            "performanceCookiesBroadcastReceiver",
                            "Intent name: $intentName status = $intentStatus"
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun initFunctionalCookiesBroadcastReceiver() {
            try {
                // Same shape as the necessary receiver, but reports under the id "C0003".
                functionalCookiesBroadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        val intentName = intent.action
                        val intentStatus = intent.getIntExtra("OTT_EVENT_STATUS", -1)
                        callbackToFlutter("C0003", intentStatus)
                        showLog(
                            "functionalCookiesBroadcastReceiver",
                            "Intent name: $intentName status = $intentStatus"
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun initTargetingCookiesBroadcastReceiver() {
            try {
                // Same shape as the necessary receiver, but reports under the id "C0004".
                targetingCookiesBroadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        val intentName = intent.action
                        val intentStatus = intent.getIntExtra("OTT_EVENT_STATUS", -1)
                        callbackToFlutter("C0004", intentStatus)
                        showLog(
                            "targetingCookiesBroadcastReceiver",
                            "Intent name: $intentName status = $intentStatus"
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun initSocialMediaCookiesBroadcastReceiver() {
            try {
                // Same shape as the necessary receiver, but reports under the id "C0005".
                socialMediaCookiesBroadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        val intentName = intent.action
                        val intentStatus = intent.getIntExtra("OTT_EVENT_STATUS", -1)
                        callbackToFlutter("C0005", intentStatus)

                        showLog(
                            "socialMediaCookiesBroadcastReceiver",
                            "Intent name: $intentName status = $intentStatus"
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Debug-level Timber log under the given tag; nothing is emitted unless a Timber tree has
         * been planted.
         */
        internal fun showLog(s: String, logMessage: String) {
            Timber.tag(s).d(logMessage)
        }

        fun initOTSDK(
            activity: Activity?,
            domainUrl: String,
            domainId: String,
            via: String?,
            categories: String?,
            onCompletion: (Boolean) -> Unit
        ) {
            // With a null activity the SDK is never created, every later safe call is skipped, and
            // onCompletion is never invoked.
            val otPublishersHeadlessSDK = activity?.let { OTPublishersHeadlessSDK(it) }
            val domainURL = domainUrl
            val domainIdentifier = domainId
            // Fixed language "en", no locale JSON and no Jetpack fragment support are passed to
            // startSDK.
            val language = "en"
            val languageLocale: JSONObject? = null
            val androidJETPACKFragmentSupport = false
            // SDK logging is switched to debug level before any other SDK call.
            OTPublishersHeadlessSDK.enableOTSDKLog(Log.DEBUG)
            otPublishersHeadlessSDK?.addEventListener(getOTEventListener())
            // The cast requires the activity to be an AppCompatActivity. It is evaluated only when
            // the SDK instance is non-null, because arguments of a safe call are skipped on null.
            otPublishersHeadlessSDK?.setupUI(
                (activity as AppCompatActivity?)!!,
                0
            )

            // startSDK reports through the callback below, so the banner, the preference center
            // and receiver registration all happen only after the SDK data loads.
            otPublishersHeadlessSDK?.startSDK(
                domainURL,
                domainIdentifier,
                language,
                languageLocale,
                androidJETPACKFragmentSupport,
                object : OTCallback {
                    override fun onSuccess(otSuccessResponse: OTResponse) {
                        // The caller learns of success before any UI is shown or any receiver is
                        // registered.
                        onCompletion(true)
                        // The match is case-sensitive. A null via, or any other value, opens the
                        // preference center instead of the banner; the receivers are registered on
                        // both paths.
                        if (via.equals("initialise", false)) {
                            otPublishersHeadlessSDK.showBannerUI(activity as AppCompatActivity)
                        } else {
                            otPublishersHeadlessSDK.showPreferenceCenterUI(activity as AppCompatActivity)
                        }
                        // Runs after the UI call. At that point registerCategoriesReceivers still
                        // registers the OTConsentUpdated receiver, and adds the category receivers
                        // only if the SDK reports the banner as shown.
                        registerCategoriesReceivers(activity, categories, otPublishersHeadlessSDK)
                        showLog(
                            "initOTSDK",
                            "Successfully initialised, Data::${otSuccessResponse.responseData}"
                        )

                    }

                    override fun onFailure(otErrorResponse: OTResponse) {
                        // On failure the caller is told false and the initializer activity is
                        // cleared; no UI is shown and no receivers are registered.
                        onCompletion(false)
                        OTInitializerActivity.clearActivity()
                        showLog(
                            "initOTSDK",
                            "initialization failed, Error::${otErrorResponse.responseMessage}"
                        )
                        // Adds the user's last known state and country to the failure log, using
                        // getUserLocation.
                        showLog(
                            "initOTSDK",
                            "OT Init failed ${getUserLocation(otPublishersHeadlessSDK)}"
                        )
                    }
                }
            )

        }

        private fun writeLogsToFile(otPublishersHeadlessSDK: OTPublishersHeadlessSDK) {
            otPublishersHeadlessSDK.writeLogsToFile(false, false)
        }

        /**
         * Passes the group id straight to the SDK and returns its integer status unchanged.
         */
        fun getConsentStatus(otPublishersHeadlessSDK: OTPublishersHeadlessSDK, groupId: String): Int {
            return otPublishersHeadlessSDK.getConsentStatusForGroupId(groupId)
        }

        fun getUserLocation(otPublishersHeadlessSDK: OTPublishersHeadlessSDK): String {
            // Prefers the location from the last consent and falls back to the location from the
            // last data download.
            var location = otPublishersHeadlessSDK.lastUserConsentedLocation
            if (location == null) {
                location = otPublishersHeadlessSDK.lastDataDownloadedLocation
            }
            // For example, state "CA" and country "US" give "User State CA User Country US". If
            // both locations are null, the let yields null and toString() returns "null".
            return location?.let {
                "User State " + it.state + " User Country " + it.country
            }.toString()
        }

        private fun getOTEventListener(): OTEventListener {
            // Every callback only prints its name to standard output, except allSDKViewsDismissed.
            return object : OTEventListener() {
                override fun onShowBanner(displayReason: OTUIDisplayReason) {
                    print("OTEventListener onShowBanner")
                }

                override fun onHideBanner() {
                    print("OTEventListener onHideBanner")
                }

                override fun onBannerClickedAcceptAll() {
                    print("OTEventListener onBannerClickedAcceptAll")
                }

                override fun onBannerClickedRejectAll() {
                    print("OTEventListener onBannerClickedRejectAll")
                }

                override fun onShowPreferenceCenter(displayReason: OTUIDisplayReason) {
                    print("OTEventListener onShowPreferenceCenter")
                }

                override fun onHidePreferenceCenter() {
                    print("OTEventListener onHidePreferenceCenter")
                }

                override fun onPreferenceCenterAcceptAll() {
                    print("OTEventListener onPreferenceCenterAcceptAll")
                }

                override fun onPreferenceCenterRejectAll() {
                    print("OTEventListener onPreferenceCenterRejectAll")
                }

                override fun onPreferenceCenterConfirmChoices() {
                    print("OTEventListener onPreferenceCenterConfirmChoices")
                }

                override fun onShowVendorList() {
                    print("OTEventListener onShowVendorList")
                }

                override fun onHideVendorList() {
                    print("OTEventListener onHideVendorList")
                }

                override fun onVendorConfirmChoices() {
                    print("OTEventListener onVendorConfirmChoices")
                }

                override fun allSDKViewsDismissed(reason: String) {
                    print("OTEventListener allSDKViewsDismissed")
                    // Dismissing all SDK views clears the initializer activity, the same step
                    // onFailure takes.
                    OTInitializerActivity.clearActivity()
                }

                override fun onVendorListVendorConsentChanged(vendorId: String, consentStatus: Int) {
                    print("OTEventListener onVendorListVendorConsentChanged")
                }

                override fun onVendorListVendorLegitimateInterestChanged(
                    vendorId: String,
                    consentStatus: Int
                ) {
                    print("OTEventListener onVendorListVendorConsentChanged")
                }

                override fun onPreferenceCenterPurposeConsentChanged(
                    purposeId: String,
                    consentStatus: Int
                ) {
                    print("OTEventListener onPreferenceCenterPurposeConsentChanged")
                }

                override fun onPreferenceCenterPurposeLegitimateInterestChanged(
                    purposeId: String,
                    consentStatus: Int
                ) {
                    print("OTEventListener onPreferenceCenterPurposeLegitimateInterestChanged")
                }
            }
        }

        internal fun registerCategoriesReceivers(
            activity: Activity,
            categories: String?,
            otPublishersHeadlessSDK: OTPublishersHeadlessSDK
        ) {

            // Registered before the banner check, so consent-update logging is active even when
            // the method returns early below.
            registerOTEventsReceiver(
                activity,
                "OTConsentUpdated",
                otConsentUpdatedBroadCastReceiver!!
            )

            // A result of 0 from isBannerShown ends the method before the categories are parsed,
            // so no category receiver is attached until the banner or preference center has been
            // shown.
            if (otPublishersHeadlessSDK.isBannerShown(activity.baseContext) == 0) {
                showLog(
                    "RegisterCategoriesReceivers",
                    "Banner / Preference Center has never been shown"
                )
                return
            }

            val gson = Gson()
            // A null categories string makes Gson return null, and the obj check then skips every
            // registration.
            val obj = gson.fromJson(categories, Categories::class.java)
            if (obj != null) {
                // Each non-empty field is used as an intent action for its receiver, and an empty
                // string leaves that category unregistered. For example,
                // {"essential":"A","performance":"","functional":"B","targeting":"","social":""}
                // registers only the necessary receiver for "A" and the functional receiver for
                // "B".
                if (obj.essential.isNotEmpty()) {
                    registerOTEventsReceiver(
                        activity,
                        obj.essential,
                        necessaryCookiesBroadcastReceiver!!
                    )
                }
                if (obj.performance.isNotEmpty()) {
                    registerOTEventsReceiver(
                        activity,
                        obj.performance,
                        performanceCookiesBroadcastReceiver!!
                    )
                }
                if (obj.functional.isNotEmpty()) {
                    registerOTEventsReceiver(
                        activity,
                        obj.functional,
                        functionalCookiesBroadcastReceiver!!
                    )
                }
                if (obj.targeting.isNotEmpty()) {
                    registerOTEventsReceiver(
                        activity,
                        obj.targeting,
                        targetingCookiesBroadcastReceiver!!
                    )
                }
                if (obj.social.isNotEmpty()) {
                    registerOTEventsReceiver(
                        activity,
                        obj.social,
                        socialMediaCookiesBroadcastReceiver!!
                    )
                }
            }
        }

        // Sends only the latest category status to the Flutter side.
        internal fun callbackToFlutter(cookiesID: String, consentStatus: Int) {
            // Any exception from the channel call is caught and printed, so a missing Flutter side
            // does not reach the broadcast receiver. The safe call skips the send when the channel
            // is null.
            try {
                // The map is cleared before the put and sent right after, and each call does this
                // again. For example, a "C0002" status of 0 replaces the earlier contents with
                // {"C0002": "0"}.
                consentGroups.clear()
                consentGroups[cookiesID] = consentStatus.toString()
                UserConsentPlugin.channel?.invokeMethod(
                    "initialiseAndShow",
                    consentGroups
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Registers one receiver for one action name. Registration errors are caught and printed,
         * so the caller continues with the next category.
         */
        private fun registerOTEventsReceiver(
            context: Context,
            eventName: String,
            receiver: BroadcastReceiver
        ) {
            try {
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside this app. Each
                // receiver is registered on the application context, so it outlives the activity,
                // until unregisterReceivers is called.
                ContextCompat.registerReceiver(
                    context.applicationContext,
                    receiver,
                    IntentFilter(eventName),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
                // The logged name joins the action and the receiver's default toString with no
                // separator.
                showLog(
                    "RegisterOTEventsReceiver",
                    "Broadcast receiver register name :$eventName$receiver"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Gson target for the categories string. Each property is the broadcast action name for
         * one cookie category, and an empty string means the category is skipped.
         */
        data class Categories(
            val essential: String,
            val functional: String,
            val performance: String,
            val social: String,
            val targeting: String
        )


        /**
         * Unregisters on the application context, which is where registerOTEventsReceiver
         * registered them. All six calls share one try, so the first exception, such as for a
         * receiver that was never registered, skips every later call and leaves those receivers
         * registered.
         */
        fun unregisterReceivers(context: Context) {
            try {
                context.applicationContext.unregisterReceiver(necessaryCookiesBroadcastReceiver)
                context.applicationContext.unregisterReceiver(performanceCookiesBroadcastReceiver)
                context.applicationContext.unregisterReceiver(functionalCookiesBroadcastReceiver)
                context.applicationContext.unregisterReceiver(targetingCookiesBroadcastReceiver)
                context.applicationContext.unregisterReceiver(socialMediaCookiesBroadcastReceiver)
                context.applicationContext.unregisterReceiver(otConsentUpdatedBroadCastReceiver)
            } catch (e: Exception) {
                // Only the exception message is printed to standard output; the caller is not told
                // that unregistration stopped early.
                print(e.message)
            }
        }
    }

}

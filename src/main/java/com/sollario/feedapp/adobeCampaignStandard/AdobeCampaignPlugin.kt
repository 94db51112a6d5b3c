/*
 * Bridges a Flutter MethodChannel to the Adobe Experience Platform Mobile SDK and Firebase
 * Messaging. The channel, the Android references and the pending deep link live in the companion
 * object, so every plugin instance shares them. onAttachedToEngine creates the channel, and each
 * activity attach installs a fresh handler instance and stores the activity's Application. Calls
 * from Dart then arrive in onMethodCall, where "init" must run first: it configures the SDK and
 * stores the Firebase token that "collectPii" reuses. Replies from SDK callbacks are posted to the
 * main thread before they reach Flutter.
 */
package com.sollario.feedapp.adobeCampaignStandard

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.adobe.marketing.mobile.AdobeCallbackWithError
import com.adobe.marketing.mobile.AdobeError
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Assurance
import com.adobe.marketing.mobile.Campaign
import com.adobe.marketing.mobile.Extension
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.InvalidInitException
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.MobilePrivacyStatus
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import com.google.firebase.messaging.FirebaseMessaging
import com.sollario.utilities.DeviceUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

/** AdobeCampaign app Plugin */
class AdobeCampaignPlugin : MethodCallHandler, FlutterPlugin, ActivityAware {

    companion object {
        private var ctx: Context? = null
        private var application: Application? = null
        private var mActivity: Activity? = null
        /**
         * Null until the engine attaches and again after it detaches; while it is null,
         * invokeFlutterMethod does nothing.
         */
        var channel: MethodChannel? = null
        /**
         * The Dart side must open its MethodChannel under this same name for its calls to reach
         * onMethodCall.
         */
        val CHANNEL_NAME = "AdobeCampaign"
        private var mRegistrar: PluginRegistry.Registrar? = null
        /**
         * Bound to the main looper so that results from SDK callback threads are delivered on the
         * thread where Flutter expects replies.
         */
        internal var mHandler = Handler(Looper.getMainLooper())
        /**
         * Read and then reset by "fetchDeepLinkUrl", so each stored value is returned by one fetch
         * only; an empty string means no link is pending.
         */
        var deepLinkUrl :String = ""
        /**
         * Stays empty until the Firebase token request in "init" succeeds; "collectPii" sent
         * earlier keeps the caller's pushToken.
         */
        var firebaseToken :String = ""
        val data = HashMap<String, String>()

        private fun init(messenger: BinaryMessenger?) {
            channel = messenger?.let { MethodChannel(it, CHANNEL_NAME) }
        }

        private fun createLauncher(activity: Activity, context: Context) {
            mActivity = activity
            ctx = context
            // Runs on every activity attach and replaces the handler with a new instance. It needs
            // the channel from onAttachedToEngine; without it the safe call leaves no handler set.
            channel?.setMethodCallHandler(AdobeCampaignPlugin())
            application = activity.application
        }

        // Invoking Flutter method
        fun invokeFlutterMethod(method: String, arguments: Map<String, Any>) {
            channel?.invokeMethod(method, arguments)
        }

    }

    // ***********************************************************************************
    // Method call
    // ***********************************************************************************

    override fun onMethodCall(call: MethodCall, result: Result): Unit {
        try {
            when (call.method) {
                "init" -> {
                    //Get AdobeAppId from App Level
                    val adobeAppId = call.argument<String>("adobeAppID")
                    // Skipped when no activity is attached, because the activity detach methods
                    // clear application.
                    application?.let {
                        MobileCore.setApplication(it)
                    }
                    MobileCore.setLogLevel(LoggingMode.DEBUG)
                    // Without an adobeAppID the SDK extensions are neither registered nor
                    // configured, but the Firebase step below still runs and replies.
                    adobeAppId?.let { appId ->
                        try {
                            val extensions = listOf<Class<out Extension>>(Assurance.EXTENSION,Analytics.EXTENSION, Campaign.EXTENSION,Identity.EXTENSION,Signal.EXTENSION,Lifecycle.EXTENSION, UserProfile.EXTENSION)
                            MobileCore.setPrivacyStatus(MobilePrivacyStatus.OPT_IN)
                            // configureWithAppID runs only in the registration callback, after the
                            // listed extensions have been registered.
                            MobileCore.registerExtensions(extensions) {
                                MobileCore.configureWithAppID(appId)
                                Log.d("AdobeCampaignPlugin", "Adobe Experience Platform Mobile SDK is initialized")
                            }
                        }catch (e:InvalidInitException){
                            Log.e("AdobeCampaignPlugin", "Error while registering AdobeCampaign extensions ${e.localizedMessage}")
                            result.error("AdobeCampaign could not initialise!",call.method,e)
                            // Returning here keeps the Firebase step from sending a second reply
                            // to the same result.
                            return
                        }
                    }
                    // When this is true, the reply waits until the token task completes; otherwise
                    // "init" succeeds at once.
                    if (DeviceUtils.isGoogle()) {
                        try {
                            val fcm = FirebaseMessaging.getInstance()
                            fcm.token.addOnCompleteListener { task ->
                                if (!task.isSuccessful) {
                                    result.error("AdobeCampaign could not able to receive Firebase token!",call.method,null)
                                    return@addOnCompleteListener
                                }
                                // The token becomes the SDK push identifier and is kept for later
                                // "collectPii" calls before success is reported.
                                val token = task.result
                                MobileCore.setPushIdentifier(token)
                                Companion.firebaseToken = token
                                result.success(true)
                            }
                        } catch (e: Exception) {
                            result.error("AdobeCampaign could not able to receive Firebase token!",call.method,e)
                        }
                    }else{
                        result.success(true)
                    }
                }
                "trackEvent" -> {
                    val eventName: String? = call.argument("name")
                    val eventType: String? = call.argument("type")
                    val eventInfo: Map<String, String>? = call.argument("params")

                    // A "trackEvent" caller gets a reply whether or not the type matches.
                    when(eventType){
                        "TRACKER_TRIGGER_SCREEN" -> {
                            // A null name is sent as an empty string; any other type value tracks
                            // nothing.
                            MobileCore.trackState(eventName ?:"", eventInfo)
                        }
                        "TRACKER_TRIGGER_EVENT" -> {
                            MobileCore.trackAction(eventName ?:"", eventInfo)
                        }
                    }
                    result.success(true)
                }
                "collectPii" -> {
                    // The whole argument is cast to a string map, so Dart must pass a map of
                    // strings.
                    val piiData: HashMap<String, String> = call.arguments as HashMap<String, String>
                    // The stored token, once there is one, replaces any pushToken the caller passed.
                    if (firebaseToken.isNotEmpty()) piiData["pushToken"] = firebaseToken
                    MobileCore.collectPii(piiData)
                    result.success(true)
                }
                "fetchDeepLinkUrl" -> {
                    try {
                        val url = deepLinkUrl
                        // The reply carries the current value before the field is reset to empty.
                        result.success(url)
                        deepLinkUrl = ""
                    } catch (e: Exception) {
                        result.error("Could not able to fetch deeplink received from AdobeCampaign ",call.method,e)
                    }
                }
                "appendVisitorInfoForURL" -> {
                    // The Dart argument here is the URL string itself, not a map.
                    Identity.appendVisitorInfoForURL(call.arguments as String, object : AdobeCallbackWithError<String> {
                            override fun call(appendedUrl: String?) {
                                try {
                                    val url: HashMap<String, Any> = HashMap()
                                    // A null or empty appendedUrl yields {appendedURL: ""};
                                    // otherwise the map holds the URL with the visitor info
                                    // appended.
                                    if (appendedUrl != null && appendedUrl != "") {
                                        url["appendedURL"] = appendedUrl
                                    } else {
                                        url["appendedURL"] = ""
                                    }
                                    mHandler.post { result.success(url) }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun fail(error: AdobeError?) {
                                try {
                                    // A failure replies with null rather than an error, so Dart
                                    // must handle a null result.
                                    mHandler.post { result.success(null) }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ***********************************************************************************
    // FlutterPlugin
    // ***********************************************************************************

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // This only creates the channel; no handler is set until an activity attaches.
        init(messenger = binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler before dropping the shared reference stops further calls from
        // reaching this plugin.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    // ***********************************************************************************
    // ActivityAware
    // ***********************************************************************************

    // Android lifecycle (v2)
    override fun onDetachedFromActivity() {
        // Clearing these stops "init" from handing a stale Application to the SDK; the channel
        // handler stays set.
        mActivity = null
        ctx = null
        application = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The activity serves as both the Activity and the Context.
        createLauncher(binding.activity, binding.activity)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        createLauncher(binding.activity, binding.activity)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Same cleanup as a full detach; onReattachedToActivityForConfigChanges restores the
        // references.
        mActivity = null
        ctx = null
        application = null
    }

}

/*
 * Starts the consent banner screen, CMPConsentActivity, when Dart calls the "CMPConsent" channel,
 * and lets native code send calls back to Dart over that channel. The channel, the current
 * activity and the latest Result live in the companion object. The engine-attached instance
 * updates the activity through the lifecycle callbacks. The handler that receives calls is a
 * separate instance created in init, so both instances see the same activity through this shared
 * state.
 */
package com.sollario.feedapp.cmpConsentBanner

import android.app.Activity
import android.content.Intent
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class CMPConsentPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // init makes a new channel and handler each time it runs, replacing any channel an earlier
        // attach or registerWith created.
        init(flutterPluginBinding.binaryMessenger)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Clearing the activity here means a call that arrives before reattach starts nothing through
     * activity?.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // The Result is stored before the arguments are checked, so every call, including one that
        // is ignored, replaces methodResult. This method replies to Flutter itself only on an
        // exception.
        methodResult = result
        try {
            // If the arguments are null or not a map, this cast throws, and the catch below
            // reports it through result.error.
            val args = call.arguments as HashMap<String, String>
            val accountId = args["accountId"]
            val propertyId = args["propertyId"]
            val pmId = args["pmId"]
            val propertyName = args["propertyName"]
            val gdprGroupPMId = args["gdprGroupPMId"]
            val ccpaGroupPMId = args["ccpaGroupPMId"]
            val consentBannerType = args["consentBannerType"]

            // Only "init" and "loadSettings" with accountId, propertyId and pmId all present start
            // the screen. For example, "init" with only accountId and propertyId starts nothing
            // and sends no reply.
            if ((call.method == "init" || call.method == "loadSettings") && accountId != null && propertyId != null && pmId != null) {
                val intent = Intent(activity, CMPConsentActivity::class.java).apply {
                    putExtra("accountId", accountId)
                    putExtra("propertyId", propertyId)
                    putExtra("pmId", pmId)
                    // propertyName and the keys after it may be missing, and are then put as null
                    // extras.
                    putExtra("propertyName", propertyName)
                    putExtra("gdprGroupPMId", gdprGroupPMId)
                    putExtra("ccpaGroupPMId", ccpaGroupPMId)
                    putExtra("consentBannerType", consentBannerType)
                    // Tells the screen which of the two methods started it: "init" puts false and
                    // "loadSettings" puts true.
                    putExtra("loadSettings", call.method == "loadSettings")
                }
                // 111 is the request code the launch carries into the activity-result callback.
                activity?.startActivityForResult(intent, 111)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The error code is fixed text, the message is the method name and the details carry
            // the exception.
            result.error("CMPConsentPlugin could not initialise!", call.method, e)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    companion object {
        const val CHANNEL_NAME = "CMPConsent"
        var channel: MethodChannel? = null
        lateinit var mRegistrar: Registrar
        var activity: Activity? = null

        lateinit var methodResult: Result

        /**
         * Legacy registration path: it creates the channel and then takes the activity from the
         * registrar instead of from the lifecycle callbacks.
         */
        fun registerWith(registrar: Registrar) {
            init(registrar.messenger())
            mRegistrar = registrar
            activity = registrar.activity()
        }

        /**
         * A null messenger leaves channel null, and invokeFlutterMethod then sends nothing.
         */
        private fun init(messenger: BinaryMessenger?) {
            channel = if (messenger != null) {
                MethodChannel(messenger, CHANNEL_NAME)
            } else {
                null
            }
            channel?.setMethodCallHandler(CMPConsentPlugin())
        }

        @JvmStatic
        fun invokeFlutterMethod(method: String, arguments: Map<String, Any>) {
            channel?.invokeMethod(method, arguments)
        }
    }
}

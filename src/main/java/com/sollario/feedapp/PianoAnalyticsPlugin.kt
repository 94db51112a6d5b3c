/*
 * Connects a Flutter method channel to the Cxense SDK. Dart calls initialise to store credentials
 * and a site id, then calls trackPage and trackEvent, whose argument maps become page-view and
 * performance events. All state sits in the companion object, so every handler instance made on
 * attachment shares one channel, one site id and one context. onAttachedToEngine only creates the
 * channel; a handler is set on it when an activity attaches, or at once by registerWith. Until a
 * site id is stored, both tracking calls return without sending anything.
 */
package com.sollario.feedapp

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.piano.android.cxense.CredentialsProvider
import io.piano.android.cxense.CxenseSdk
import io.piano.android.cxense.model.CustomParameter
import io.piano.android.cxense.model.PageViewEvent
import io.piano.android.cxense.model.PerformanceEvent

class PianoAnalyticsPlugin : MethodChannel.MethodCallHandler,
    FlutterPlugin,
    ActivityAware {


    /**
     * Clears only the stored activity and context. The channel keeps its handler, so calls still
     * arrive and are answered while no activity is attached.
     */
    override fun onDetachedFromActivity() {
        mActivity = null
        ctx = null
    }

    /**
     * Stores the new activity and puts a fresh handler on the channel. Every field lives in the
     * companion, so the swap loses no state.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        createLauncher(binding.activity, binding.activity)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        createLauncher(binding.activity, binding.activity)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        mActivity = null
        ctx = null
    }


    companion object {

        private var ctx: Context? = null
        private var mActivity: Activity? = null
        private var mRegistrar: PluginRegistry.Registrar? = null
        private const val CHANNEL_NAME = "PianoAnalyticsPlugin"
        /**
         * Stays empty until initialise stores pianoSiteId. Both tracking methods check for that
         * before building any event.
         */
        private var siteId: String = ""
        /**
         * Null before engine attachment or registerWith, and null again after
         * onDetachedFromEngine, which is why invokeFlutterMethod checks it first.
         */
        var channel: MethodChannel? = null

        /**
         * Entry point for the v1 embedding: it creates the channel and sets a handler immediately,
         * without waiting for an activity.
         */
        fun registerWith(registrar: PluginRegistry.Registrar) {
            channel = MethodChannel(registrar.messenger(), CHANNEL_NAME)
            mRegistrar = registrar
            ctx = registrar.context()
            val instance = PianoAnalyticsPlugin()
            channel?.setMethodCallHandler(instance)
        }

        private fun init(messenger: BinaryMessenger?) {
            channel =
                if (messenger != null) MethodChannel(messenger, CHANNEL_NAME) else null
        }

        private fun createLauncher(activity: Activity, context: Context) {
            mActivity = activity
            ctx = context
            channel?.setMethodCallHandler(PianoAnalyticsPlugin())
        }

        /**
         * Sends a call to Dart without waiting for a reply; with no channel it returns quietly.
         */
        fun invokeFlutterMethod(method: String, arguments: Map<String, Any>) {
            if (channel == null)
                return
            channel!!.invokeMethod(method, arguments)
        }
    }


    /**
     * A known method is answered with success(true), even after an exception has been caught.
     * An unknown method is answered with notImplemented only.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "initialise" -> {
                    val pianoUsername: String? = call.argument("pianoUsername")
                    val pianoApiKey: String? = call.argument("pianoApiKey")
                    val pianoDmpPushId: String? = call.argument("pianoPersistedId")
                    // The !! throws when pianoSiteId is absent, before the credentials provider is
                    // replaced. The previous provider and site id stay in use, and the caller
                    // still receives true.
                    siteId = call.argument<String>("pianoSiteId")!!

                    // The provider captures the three arguments of this call. A null one does not
                    // fail here; it throws later, whenever the SDK asks for that value.
                    CxenseSdk.getInstance().configuration.setCredentialsProvider(object : CredentialsProvider {
                        override fun getUsername(): String {
                           return pianoUsername!!
                        }

                        override fun getDmpPushPersistentId(): String {
                            return pianoDmpPushId!!
                        }

                        override fun getApiKey(): String {
                            return pianoApiKey!!
                        }
                    })
                }
                "trackPage" -> {
                    // The arguments must be a string map; any other shape throws here, and the
                    // call is still answered true.
                    val params: HashMap<String, String> = call.arguments as HashMap<String, String>
                    trackPageView(params)
                }
                "trackEvent" -> {
                    val params: HashMap<String, String> = call.arguments as HashMap<String, String>
                    trackEvent(params)
                }
                else -> {
                    result!!.notImplemented()
                    return
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        result!!.success(true)
    }

    /**
     * Turns every map entry, configKey included, into a custom parameter and uses configKey as the
     * content id. For {configKey: home, section: news} the event gets content id home and the
     * parameters configKey=home and section=news. A missing configKey throws at the !! and nothing
     * is pushed.
     */
    private fun trackPageView(params: Map<String, String>) {
        try {
            if (siteId == "")
                return

            val customParams = arrayListOf<CustomParameter>()
            val eventAction: String? = params["configKey"]
            for (customParam in params.entries) {
                customParams.add(CustomParameter(customParam.key, customParam.value))
            }
            val pageView: PageViewEvent = PageViewEvent.Builder(siteId = siteId).contentId(eventAction!!).addCustomParameters(customParams).build()
            CxenseSdk.getInstance().pushEvents(pageView)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Uses eventType as the event type and configKey as prnd, and copies all entries, both keys
     * included, as custom parameters. A missing eventType throws and the event is dropped; a
     * missing configKey is passed on as null.
     */
    private fun trackEvent(params: Map<String, String>) {
        try {

            if (siteId == "")
                return

            val customParams = arrayListOf<CustomParameter>()
            val key = params["configKey"]
            val action = params["eventType"]
            for (customParam in params.entries) {
                customParams.add(CustomParameter(customParam.key, customParam.value))
            }
            val tracker: PerformanceEvent = PerformanceEvent.Builder(
                siteId = siteId,
                origin = "xyz-mobile",
                eventType = action!!,
                prnd = key
            ).addCustomParameters(customParams).build()
            CxenseSdk.getInstance().pushEvents(tracker)
        } catch (ex: Exception) {
            ex.toString()
        }


    }

    /**
     * Afterwards invokeFlutterMethod does nothing until the engine attaches again.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        if (channel == null) {
            return
        }

        channel!!.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        init(binding.binaryMessenger)
    }
}

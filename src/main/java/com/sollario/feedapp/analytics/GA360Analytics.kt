/*
 * Connects a Flutter method channel to a Google Analytics tracker from the Play services library.
 * When the plugin attaches to the engine, it stores the channel and the GoogleAnalytics instance
 * in companion state and registers a fresh handler instance. Dart then calls "initialise" with a
 * tracking code, which creates the shared tracker. After that, "trackEvent" calls are routed by
 * their type to either a screen-view hit or an event hit, and each hit carries custom dimensions
 * and metrics. Until "initialise" runs the tracker is null, so track calls send nothing but still
 * reply with success.
 */
package com.sollario.feedapp.analytics

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Holds no instance state: every instance reads and writes the shared companion fields, so the
 * handler created in init and the instance the engine attaches behave alike.
 */
class GA360Analytics() : MethodChannel.MethodCallHandler, FlutterPlugin {

    companion object {
        private const val CHANNEL_NAME = "GA360AnalyticsPlugin"
        /**
         * Null until "initialise" runs, and every send goes through a safe call on it.
         */
        private var sTracker: Tracker? = null
        private var sAnalytics: GoogleAnalytics? = null

        private var channel: MethodChannel? = null

        /**
         * With a null messenger no channel or handler is set up, but the analytics instance is
         * still obtained from the context.
         */
        private fun init(messenger: BinaryMessenger?, ctx: Context) {
            channel = if (messenger != null) MethodChannel(messenger, CHANNEL_NAME) else null
            channel?.setMethodCallHandler(GA360Analytics())

            sAnalytics = GoogleAnalytics.getInstance(ctx)
        }

        /**
         * Does nothing when the plugin was never attached or has been detached, because the
         * channel is then null.
         */
        public fun invokeFlutterMethod(method: String, arguments: Map<String, Any>) {
            channel?.invokeMethod(method, arguments)
        }
    }

    /**
     * Replies exactly once. Error and notImplemented replies return early, while a completed
     * branch, or one that threw, falls through to success(true).
     */
    override fun onMethodCall(mCall: MethodCall, mResult: MethodChannel.Result) {
        try {
            when (mCall.method) {
                "initialise" -> {
                    // A missing uaCode is reported as an error whose code and details are empty
                    // strings.
                    mCall.argument<String>("uaCode")?.let { uaCode ->
                        initialise(uaCode)
                    } ?: run {
                        mResult.error("", "uaCode is null", "")
                        return
                    }
                }
                "trackEvent" -> {
                    // Retrieve the arguments from mCall
                    mCall.argument<String>("name")?.let { name ->
                        mCall.argument<String>("type")?.let { type ->
                            mCall.argument<Map<String, String>>("params")?.let { params ->
                                mCall.argument<Map<Int, String>>("dimensions")?.let { dimensions ->
                                    mCall.argument<Map<Int, String>>("metrics")?.let { metrics ->
                                        when (type) {
                                            "PageView", "TRACKER_TRIGGER_SCREEN", "screenView" -> {
                                                // The three screen type strings all produce a
                                                // screen-view hit, and the name argument is passed
                                                // along unchanged.
                                                trackPageView(name, params, metrics, dimensions)
                                            }
                                            else -> {
                                                // Any other type string, for example "click", sends
                                                // an event hit.
                                                trackEvent(name, params, metrics, dimensions)
                                            }
                                        }
                                    } ?: run {
                                        // Arguments are checked from the outside in, so when
                                        // several are missing the error names the first in the
                                        // order name, type, params, dimensions, metrics. An empty
                                        // map still counts as present.
                                        mResult.error("", "trackingMetrics is null", "")
                                        return
                                    }
                                } ?: run {
                                    mResult.error("", "trackingDimensions is null", "")
                                    return
                                }
                            } ?: run {
                                mResult.error("", "trackingParams is null", "")
                                return
                            }
                        } ?: run {
                            mResult.error("", "trackingType is null", "")
                            return
                        }
                    } ?: run {
                        mResult.error("", "trackingName is null", "")
                        return
                    }
                }
                else -> {
                    // The return skips the trailing success reply, so an unknown method gets only
                    // notImplemented.
                    mResult.notImplemented()
                    return
                }
            }
        } catch (ignored: Exception) {
            // Failures from argument casts or tracking are only printed, and the caller still
            // receives success(true).
            ignored.printStackTrace()
        }
        mResult.success(true)
    }

    private fun initialise(googleAccountId: String) {
        // Replaces any earlier tracker, so a second "initialise" sends later hits under the new
        // code. If the analytics instance is null, the tracker stays null.
        sTracker = sAnalytics?.newTracker(googleAccountId)
    }

    private fun trackPageView(
        pageName: String,
        params: Map<String, String>,
        metrics: Map<Int, String>,
        dimensions: Map<Int, String>
    ) {
        try {
            val screenViewBuilder = HitBuilders.ScreenViewBuilder()
            // Kotlin picks the ScreenViewBuilder overload here from the builder's static type.
            setDimensionsAndMetricsForNextTrackingSend(metrics, dimensions, screenViewBuilder)
            // The screen name is set on the tracker, not on the hit, so it stays in effect for
            // later hits. A missing "screen_name" sets an empty string.
            sTracker?.setScreenName(params["screen_name"] ?: "")
            val pageData = screenViewBuilder.build()
            sTracker?.send(pageData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun trackEvent(
        pageName: String,
        params: Map<String, String>,
        metrics: Map<Int, String>,
        dimensions: Map<Int, String>
    ) {
        try {
            val eventBuilder = HitBuilders.EventBuilder()
            // A missing category, action or label is sent as an empty string rather than left
            // unset.
            eventBuilder.setCategory(params["category"] ?: "")
            eventBuilder.setAction(params["action"] ?: "")
            eventBuilder.setLabel(params["label"] ?: "")
            // Every event carries a fixed value of 1.
            eventBuilder.setValue(1)
            setDimensionsAndMetricsForNextTrackingSend(metrics, dimensions, eventBuilder)
            // Like the screen name, the title is set on the tracker, so it also applies to hits
            // sent after this one.
            sTracker?.setTitle(params["pageTitle"] ?: "")
            val event = eventBuilder.build()
            sTracker?.send(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies each dimension index and value onto the hit, then writes each metric under the raw
     * parameter "&cm" plus its index, so index 3 becomes "&cm3". An exception stops the remaining
     * entries, but values already set stay on the builder.
     */
    private fun setDimensionsAndMetricsForNextTrackingSend(
        metrics: Map<Int, String>,
        dimensions: Map<Int, String>,
        eventBuilder: HitBuilders.EventBuilder
    ) {
        try {
            for (entry in dimensions.entries) {
                eventBuilder.setCustomDimension(entry.key, entry.value)
            }
            for (entry in metrics.entries) {
                eventBuilder.set("&cm" + entry.key, entry.value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors the EventBuilder overload for screen-view hits and uses the same "&cm" metric
     * naming.
     */
    private fun setDimensionsAndMetricsForNextTrackingSend(
        metrics: Map<Int, String>,
        dimensions: Map<Int, String>,
        eventBuilder: HitBuilders.ScreenViewBuilder
    ) {
        try {
            for (entry in dimensions.entries) {
                eventBuilder.setCustomDimension(entry.key, entry.value)
            }
            for (entry in metrics.entries) {
                eventBuilder.set("&cm" + entry.key, entry.value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Passes the application context, so the analytics instance is not tied to an activity.
        init(flutterPluginBinding.binaryMessenger, flutterPluginBinding.applicationContext)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // After the handler is cleared and the channel dropped, invokeFlutterMethod does nothing;
        // the tracker and analytics instance stay in the companion.
        channel?.setMethodCallHandler(null)
        channel = null
    }
}

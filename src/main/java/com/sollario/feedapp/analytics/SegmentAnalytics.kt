/*
 * Bridges a Flutter method channel to the Segment Android client, so Dart code can configure it
 * and send track, screen and identify calls. Engine attachment creates the channel. Activity
 * attachment makes this object its handler and records the Application, and each detach removes
 * the handler. onMethodCall dispatches on the method name, turns argument maps into Segment
 * Properties, Traits and integration options, and passes them to the client that Analytics.with
 * returns for the stored context. initialise installs that client as the singleton, so it has to
 * run before the other calls.
 */
package com.sollario.feedapp.analytics

import android.app.Activity
import android.app.Application
import com.segment.analytics.Analytics
import com.segment.analytics.Options
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap

class SegmentAnalytics : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private var channel: MethodChannel? = null
    /**
     * Set on activity attach. initialise takes its application context, and the other calls pass
     * it to Analytics.with.
     */
    private var context: Application? = null
    private var activity: Activity? = null
    private fun init(messenger: BinaryMessenger?) {
        channel = if (messenger != null) MethodChannel(messenger, CHANNEL_NAME) else null
    }

    private fun setupMethodChannel(activity: Activity, application: Application) {
        this.activity = activity
        this.context = application
        channel?.setMethodCallHandler(this)
    }

    fun invokeFlutterMethod(method: String, arguments: Map<String, Any?>) {
        // Sends a call from native code to Dart on the same channel, and does nothing while no
        // channel exists.
        channel?.invokeMethod(method, arguments)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        binding.apply {
            setupMethodChannel(activity, activity.application)
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Only the handler is removed; onReattachedToActivityForConfigChanges installs it again
        // through onAttachedToActivity.
        channel?.setMethodCallHandler(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        init(binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler before dropping the channel stops the messenger from routing
        // further calls to this object.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

        when (call.method) {
            "track" -> {
                val eventName = call.argument<String>("eventName")
                // Properties starts empty, so the event is still sent without them. A properties
                // value that is not a map throws during the copy, and the exception is caught and
                // printed, leaving the properties empty.
                var properties: Properties? = Properties()
                if (call.argument<Any?>("properties") != null) {
                    try {
                        val hashMap = call.argument<HashMap<String,Any>>("properties")
                        properties?.putAll(hashMap!!)
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                }
                // Options default to an empty map. A supplied map is used as it is and becomes the
                // integration options under the "All" key.
                var options = HashMap<String, Any>()
                if (call.argument<Any?>("options") != null) {
                    val Map = call.argument<HashMap<String,Any>>("options")
                    if (Map != null) {
                        options = Map
                    }
                }
                System.out.print("Eventname:"+ eventName)
                // A null event name drops the event, yet the call still answers true.
                if (eventName != null) {
                    Analytics.with(context).track(eventName, properties, Options().setIntegrationOptions("All", options))
                }

            }
            "screen" -> {
                val screenName = call.argument<String>("screenName")
                var properties: Properties? = Properties()
                if (call.argument<Any?>("properties") != null) {
                    try{
                        val hashMap = call.argument<HashMap<String,Any>>("properties")
                        properties?.putAll(hashMap!!)
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                }
                var options = HashMap<String, Any>()
                if (call.argument<Any?>("options") != null) {
                    val Map = call.argument<HashMap<String,Any>>("options")
                    if (Map != null) {
                        options = Map
                    }
                }
                System.out.print(screenName)

                // No category is given, and screenName may itself be null here.
                Analytics.with(context).screen(null, screenName, properties, Options().setIntegrationOptions("All", options))

            }
            "identify" -> {
                val userId = call.argument<String>("userId")
                // The traits come from the "traits" argument, and the "options" argument becomes
                // the integration options under "All".
                var traitsVal: Traits? = Traits()
                if (call.argument<Any?>("traits") != null) {
                    try {
                        val construct = call.argument<HashMap<String,Any>>("traits")
                        traitsVal?.putAll(construct!!)
                    } catch (e: Exception){
                        e.printStackTrace()
                    }


                }
                var traits = HashMap<String, Any>()
                if (call.argument<Any?>("options") != null) {
                    val Map = call.argument<HashMap<String,Any>>("options")
                    if (Map != null) {
                        traits = Map
                    }
                }
                System.out.print("Inside identity, user ID is" + userId)
            try {
                // Any exception thrown by identify is caught and printed, so the call still
                // answers true.
                Analytics.with(context).identify(userId, traitsVal, Options().setIntegrationOptions("All", traits))
            } catch (e: Exception){
                e.printStackTrace()
            }

            }
            "initialise" -> {
                val writeKey = call.argument<String>("writeKey")
                var analytics: Analytics? = null
                if (writeKey != null) {
                    // Both a write key and an application context are needed; without either,
                    // analytics stays null.
                    if (context?.applicationContext != null) {
                        // The built client also records application lifecycle events and deep
                        // links without further calls from Dart.
                        analytics = Analytics.Builder(context?.applicationContext!!, writeKey)
                            .trackApplicationLifecycleEvents()
                            .trackDeepLinks()
                            .build()
                    }

                }
                // This runs whether or not a client was built, and it is how the later
                // Analytics.with calls reach the configured client.
                Analytics.setSingletonInstance(analytics)
            }
            else -> {
                // Returning skips the shared success reply, so an unknown method gets only
                // notImplemented.
                result.notImplemented()
                return
            }
        }
        result.success(true)
    }

    companion object {
        private const val CHANNEL_NAME = "segmentChannel"
    }
}

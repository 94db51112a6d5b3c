/*
 * Bridges a Flutter method channel to the Parsely Android tracker, so Dart code can initialise it,
 * record page views with engagement timing, and record video play and pause. Engine attachment
 * creates the channel, and activity attachment installs this object as its handler and stores the
 * Application that initialisation needs. Each detach removes the handler again. onMethodCall
 * dispatches by method name, builds Parsely metadata from the argument maps and calls the shared
 * tracker.
 */
package com.sollario.feedapp.analytics

import android.app.Activity
import android.app.Application
import com.parsely.parselyandroid.ParselyMetadata
import com.parsely.parselyandroid.ParselyTracker
import com.parsely.parselyandroid.ParselyVideoMetadata
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class ParselyAnalytics : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private var channel: MethodChannel? = null
    /**
     * Application from the last activity attach, handed to the tracker by initialise.
     */
    private var context: Application? = null
    private var activity: Activity? = null
    private fun init(messenger: BinaryMessenger?) {
        channel = if (messenger != null) MethodChannel(messenger, CHANNEL_NAME) else null
    }

    private fun setupMethodChannel(activity: Activity, application: Application) {
        this.activity = activity
        context = application
        channel?.setMethodCallHandler(this)
    }

    /**
     * Sends a call from native code to Dart on the same channel, and does nothing while no channel
     * exists.
     */
    fun invokeFlutterMethod(method: String, arguments: Map<String, Any?>) {
        channel?.invokeMethod(method, arguments)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        binding.apply {
            setupMethodChannel(activity, activity.application)
        }
    }

    /**
     * The channel is only unhooked: reattaching after the configuration change hooks it again.
     */
    override fun onDetachedFromActivityForConfigChanges() {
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
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initialise" -> {
                // Without a siteId the tracker is not created, yet the call still answers true.
                var siteId = call.argument<String>("siteId");
                if(siteId != null) {
                    ParselyTracker.sharedInstance(siteId, context)
                }
            }
            "trackEvent" -> {
                // Both maps must be supplied: the non-null assertions throw before any reply if
                // either is missing.
                var metaData = call.argument<HashMap<String, Any>>("metaData")!!
                var extraData = call.argument<HashMap<String, Any>>("extraData")!!
                val urlRef = call.argument<String>("urlRef")

                // pub_date is parsed only when it is a string; any other value, or an unparsable
                // one, leaves the publish date null.
                var dateString = metaData["pub_date"] as? String
                val dateCalender =  if (dateString != null) convertDateStrToCalender(dateString) else null

                // The canonical URL falls back to link, and the thumbnail to image_url, when the
                // first key is absent or not a string.
                var canonicalUrl = metaData["canonical_url"] as? String ?: metaData["link"] as? String
                var title = metaData["title"] as? String

                var authorsArrayList = metaData["authors"] as? ArrayList<String>

                var thumbUrl = metaData["thumbUrl"] as? String ?: metaData["image_url"] as? String
                var section = metaData["section"] as? String
                var tagsArrayList = metaData["tags"] as? ArrayList<String>

                val metaObj = ParselyMetadata(authorsArrayList, canonicalUrl, section, tagsArrayList, thumbUrl, title, dateCalender)

                // Engagement for the previous page is stopped first, so a call without url still
                // ends it but starts nothing new.
                ParselyTracker.sharedInstance().stopEngagement()
                val url = call.argument<String>("url")
                if (url != null) {
                    ParselyTracker.sharedInstance().trackPageview(url, urlRef, metaObj, extraData)
                    // The new engagement session starts for the same url, referrer and extra data
                    // just recorded as a page view.
                    ParselyTracker.sharedInstance().startEngagement(url, urlRef, extraData)
                }
            }
            "pauseVideo" -> {
                ParselyTracker.sharedInstance().trackPause();
            }
            "trackVideo" -> {
                var metaData = call.argument<HashMap<String, Any>>("metaData")!!
                var extraData = call.argument<HashMap<String, Any>>("extraData")!!
                val videoUrl = call.argument<String>("url")
                val urlRef = call.argument<String>("urlRef")
                val videoId = call.argument<String>("videoId")
                // Duration arrives as a string and must be a whole number: "120" gives 120, while
                // "1:20" or "12.5" gives null, and then the play is not tracked.
                val videoDuration = call.argument<String>("duration")?.toIntOrNull()

                if (videoUrl != null && videoId != null && videoDuration != null) {
                    var dateString = metaData["pub_date"] as? String
                    val dateCalender =  if (dateString != null) convertDateStrToCalender(dateString) else null

                    var title = metaData["title"] as? String
                    var authorsArrayList = metaData["authors"] as? ArrayList<String>

                    var thumbUrl = metaData["thumbUrl"] as? String ?: metaData["image_url"] as? String
                    var section = metaData["section"] as? String
                    var tagsArrayList = metaData["tags"] as? ArrayList<String>

                    // videoId takes the position that canonicalUrl fills in the page metadata, and
                    // the parsed duration comes last.
                    val metaObj = ParselyVideoMetadata(authorsArrayList, videoId, section, tagsArrayList, thumbUrl, title, dateCalender, videoDuration)

                    ParselyTracker.sharedInstance().trackPlay(videoUrl, urlRef, metaObj, extraData)
                }
            }
            else -> {
                // Returning here keeps the success reply below from following notImplemented.
                result.notImplemented()
                return
            }
        }
        // Every recognised method answers true, even when nothing was tracked.
        result.success(true)
    }

    // Tries each supported format in turn; null if none of them parses the string.
    fun convertDateStrToCalender(dateStr: String): Calendar? {
        // The longer pattern comes first because parse need not consume the whole string, so
        // "05/03/2021:14/30/00" would also match "dd/MM/yyyy" and lose its time. In this order it
        // gives 5 March 2021 14:30:00, while "05/03/2021" throws on the first pattern, which is
        // caught, and matches the second.
        val formats = listOf("dd/MM/yyyy:HH/mm/ss", "dd/MM/yyyy")
        var date: Date? = null
        for (format in formats) {
            try {
                // Parsing uses the device's default locale.
                val formatter = SimpleDateFormat(format, Locale.getDefault())
                date = formatter.parse(dateStr)
                if (date != null) break
            } catch (e: Exception) {}
        }
        return if (date != null) {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar
        } else {
            null
        }
    }

    companion object {
        private const val CHANNEL_NAME = "ParselyAnalyticsPlugin"
    }
}

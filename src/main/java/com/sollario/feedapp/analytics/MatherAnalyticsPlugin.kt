/*
 * Connects a Flutter method channel to an MListener page tracker. Attaching to the engine creates
 * the channel, and attaching to an activity stores that activity and registers a new handler
 * instance. The Dart "initialise" call then builds the listener from the stored activity, a
 * customer id and a market id. "trackPage" receives a flat string map, parses optional article
 * dates with a fallback pattern and sends one MPageView, while "trackEvent" replies with success
 * without tracking anything. All state lives in the companion object and is shared by every
 * handler instance, and page views only reach a listener once engine attach, activity attach and
 * "initialise" have run in that order.
 */
package com.sollario.feedapp.analytics

import android.app.Activity
import android.content.Context
import com.matheranalytics.listener.tracker.MListener
import com.matheranalytics.listener.tracker.MLogger
import com.matheranalytics.listener.tracker.events.MPageView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.text.SimpleDateFormat
import java.util.Date

/** MatherAnalyticsPlugin */
class MatherAnalyticsPlugin :  MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

  /**
   * Every branch that finishes, and every one that throws, answers success(true). Only unknown
   * methods return early, with notImplemented.
   */
  override fun onMethodCall(mCall: MethodCall, mResult: MethodChannel.Result) {
    try {
      when (mCall.method) {
        "initialise"-> {
          val cookieDomain = mCall.argument<String>("cookieDomain")
          val customerId = mCall.argument<String>("customerId")
          val marketId = mCall.argument<String>("marketId")

          // If any of the three arguments is missing, no listener is built, and the call still
          // reports success.
          if(cookieDomain != null && customerId != null && marketId != null) {
            // Uses the activity stored by createLauncher. The log level, the app id "v1" and
            // activity tracking are fixed here rather than taken from Dart.
            val listener: MListener = MListener.Builder(mActivity, customerId, marketId)
                    .logLevel(MLogger.LogLevel.DEBUG)
                    .appId("v1")
                    .enableActivityTracking(true)
                    .build()
            // Assigning the shared field replaces any earlier listener, so repeating "initialise"
            // sends later page views under the new ids.
            mListener = listener
          }
        }

        "trackPage" -> {
          // Casts the whole argument object to a string map. A non-map argument throws, the outer
          // catch prints it, and the call still returns success.
          var params = mCall.arguments as HashMap<String, String>
          trackPageView(params)
        }

        "trackEvent" -> {
          // Accepted, but nothing is tracked for it
        }

        else -> {
          mResult.notImplemented()
          return
        }
      }
    } catch (ignored: Exception) {
      ignored.printStackTrace()
    }
    mResult.success(true)
  }

  companion object {
    private const val CHANNEL_NAME = "matherAnalytics"
    /**
     * Public so other code can call into Dart through invokeFlutterMethod; it is null while no
     * engine is attached.
     */
    var channel: MethodChannel? = null
    /**
     * Reading this before "initialise" has built a listener throws, and trackPageView's catch
     * turns that into a printed stack trace.
     */
    lateinit var mListener: MListener
    private var mRegistrar: PluginRegistry.Registrar? = null
    private var ctx: Context? = null
    private var mActivity: Activity? = null

    /**
     * Entry point for the registrar-based API. It sets the channel, registrar and context but
     * stores no activity.
     */
    fun registerWith(registrar: PluginRegistry.Registrar) {
      channel = MethodChannel(registrar.messenger(), CHANNEL_NAME)
      mRegistrar = registrar
      ctx = registrar.context()
      val plugin = MatherAnalyticsPlugin()
      channel?.setMethodCallHandler(plugin)
    }

    /**
     * Only creates the channel; createLauncher registers the handler later, once an activity is
     * available.
     */
    private fun init(messenger: BinaryMessenger?) {
      channel = if (messenger != null) MethodChannel(messenger, CHANNEL_NAME) else null
    }

    /**
     * Each activity attach registers a new handler instance, and nothing is lost because all state
     * lives in the companion.
     */
    private fun createLauncher(activity: Activity, context: Context) {
      mActivity = activity
      ctx = context
      channel?.setMethodCallHandler(MatherAnalyticsPlugin());
    }

    public fun invokeFlutterMethod(method: String, arguments: Map<String, Any>) {
      channel?.invokeMethod(method, arguments)
    }
  }

  private fun trackPageView(params: Map<String, String>) {
    // Both date patterns default to "yyyy-MM-dd" when the caller sends none.
    val datePattern = params["dateFormat"] ?: "yyyy-MM-dd"
    val datePatternUpdated = params["lastUpdatedFormat"] ?: "yyyy-MM-dd"
    var articlePublishTime: Date? = null
    var articleUpdateTime: Date? = null

    var pageView: MPageView

    // Both dates are parsed in one try, so if the publish time fails, the update time is not
    // attempted with its own pattern. The catch then retries both with "dd/MM/yyyy". If the retry
    // throws as well, a date already parsed in the first pass keeps its value, and any other date
    // stays null.
    try {
        if(params["articlePublishTime"] != null) {
          val sdf = SimpleDateFormat(datePattern)
          articlePublishTime = sdf.parse(params["articlePublishTime"])
        }
        if(params["articleUpdateTime"] != null) {
          val sdf = SimpleDateFormat(datePatternUpdated)
          articleUpdateTime = sdf.parse(params["articleUpdateTime"])
        }
    }catch (exception: Exception){
      try {
        if(params["articlePublishTime"] != null) {
          val sdf = SimpleDateFormat("dd/MM/yyyy")
          articlePublishTime = sdf.parse(params["articlePublishTime"])
        }
        if(params["articleUpdateTime"] != null) {
          val sdf = SimpleDateFormat("dd/MM/yyyy")
          articleUpdateTime = sdf.parse(params["articleUpdateTime"])
        }
      }catch (exception: Exception){
        val stackTrace = exception.stackTrace
        System.out.print(stackTrace)
      }
    }

    // The four branches differ only in which of the two parsed dates they attach. Every string
    // field falls back to an empty string, and "documentTitle" supplies the page title.
    try {
      if (articlePublishTime != null && articleUpdateTime != null) {
        pageView = MPageView.Builder()
                .email(params["email"] ?: "")
                .userId(params["userId"] ?: "")
                .section(params["section"] ?: "")
                .pageType(params["pageType"] ?: "")
                .pageNumber(params["pageNumber"] ?: "")
                .pageTitle(params["documentTitle"] ?: "")
                .author(params["author"] ?: "")
                .articleId(params["articleId"] ?: "")
                .pageUrl(params["pageUrl"] ?: "")
                .articlePublishTime(articlePublishTime)
                .articleUpdateTime(articleUpdateTime)
                .build() as MPageView
      } else if (articlePublishTime != null) {
        pageView = MPageView.Builder()
                .email(params["email"] ?: "")
                .userId(params["userId"] ?: "")
                .section(params["section"] ?: "")
                .pageType(params["pageType"] ?: "")
                .pageNumber(params["pageNumber"] ?: "")
                .pageTitle(params["documentTitle"] ?: "")
                .author(params["author"] ?: "")
                .articleId(params["articleId"] ?: "")
                .pageUrl(params["pageUrl"] ?: "")
                .articlePublishTime(articlePublishTime)
                .build() as MPageView
      } else if (articleUpdateTime != null) {
        pageView = MPageView.Builder()
                .email(params["email"] ?: "")
                .userId(params["userId"] ?: "")
                .section(params["section"] ?: "")
                .pageType(params["pageType"] ?: "")
                .pageNumber(params["pageNumber"] ?: "")
                .pageTitle(params["documentTitle"] ?: "")
                .author(params["author"] ?: "")
                .articleId(params["articleId"] ?: "")
                .pageUrl(params["pageUrl"] ?: "")
                .articleUpdateTime(articleUpdateTime)
                .build() as MPageView
      } else {
        pageView = MPageView.Builder()
                .email(params["email"] ?: "")
                .userId(params["userId"] ?: "")
                .section(params["section"] ?: "")
                .pageType(params["pageType"] ?: "")
                .pageNumber(params["pageNumber"] ?: "")
                .pageTitle(params["documentTitle"] ?: "")
                .author(params["author"] ?: "")
                .articleId(params["articleId"] ?: "")
                .pageUrl(params["pageUrl"] ?: "")
                .build() as MPageView
      }
      // Throws if "initialise" never built a listener; the catch prints it, and trackPage still
      // reports success.
      mListener.track(pageView)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // Only the channel is created here, and calls are not handled until an activity attaches.
    init(flutterPluginBinding.binaryMessenger)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Drops the shared channel, so invokeFlutterMethod does nothing afterwards.
    channel?.setMethodCallHandler(null)
    channel = null
  }

  override fun onDetachedFromActivity() {
    // Clears the stored activity and context, but the listener built earlier from that activity
    // stays in use.
    mActivity = null
    ctx = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // The activity serves as both the activity and the context.
    createLauncher(binding.activity, binding.activity)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    createLauncher(binding.activity, binding.activity)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // During a configuration change the activity is dropped here and restored by
    // onReattachedToActivityForConfigChanges.
    mActivity = null
    ctx = null
  }
}

/*
 * Opens OTInitializerActivity with the domain URL, domain ID, via and categories that Dart sends
 * on the "UserConsentPlugin" channel. Attaching to the engine only creates the channel. The
 * handler is hooked in setupMethodChannel once an activity attaches, and unhooked whenever the
 * activity detaches. Each Result is passed to MainActivity, and this class never replies itself.
 */
package com.sollario.feedapp.oneTrustUserConsent

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.sollario.feedapp.MainActivity
import com.sollario.feedapp.OTInitializerActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

class UserConsentPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {
    companion object {
        /**
         * The channel is static, so it is shared by every instance, and each init replaces it.
         */
        var channel: MethodChannel? = null
    }

    private var activity: Activity? = null
    private var context: Context? = null
    private val CHANNEL_NAME: String = "UserConsentPlugin"

    override fun onMethodCall(call: MethodCall, result: Result) {
        // This runs before any check, so ignored calls also replace the Result that MainActivity
        // holds.
        MainActivity.setResult(result)
        // This cast and the string casts below sit outside the try. Null or non-map arguments, or
        // a non-string value, throw out of onMethodCall instead of being printed.
        val args = call.arguments as HashMap<*, *>
        val url: String? = args[KEY_DOMAIN_URL] as String?
        val id: String? = args[KEY_DOMAIN_ID] as String?
        val via: String? = args[KEY_VIA] as String?
        val categories: String? = args[KEY_CATEGORIES] as String?
        if(url != null && id != null){
            try {
                // Only these two methods open the screen. Other names, such as INITIALISE,
                // TRACK_EVENT or TRACK_PAGE, fall through and do nothing.
                when(call.method){
                    METHOD_INITIALISE_AND_SHOW,
                    METHOD_PRIVACY_SETTINGS -> {
                        val userConsentActivity = Intent(activity, OTInitializerActivity::class.java)
                        userConsentActivity.putExtra(KEY_DOMAIN_URL, url)
                        userConsentActivity.putExtra(KEY_DOMAIN_ID, id)
                        // via and categories may be null and are then put as null extras.
                        userConsentActivity.putExtra(KEY_VIA, via)
                        userConsentActivity.putExtra(KEY_CATEGORIES, categories)
                        // Started without a request code, so no activity result returns to this
                        // path.
                        activity?.startActivity(userConsentActivity)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Legacy registration path: it hooks the handler only when the registrar has an activity.
     * Otherwise the channel exists with no handler.
     */
    fun registerWith(registrar: PluginRegistry.Registrar) {
        init(registrar.messenger())
        val activity = registrar.activity()
        if (activity != null) {
            val application = registrar.activity()!!.application
            setupMethodChannel(activity, application)
        }
    }

    /**
     * A null messenger leaves channel null, so the setMethodCallHandler calls elsewhere do
     * nothing.
     */
    private fun init(messenger: BinaryMessenger?) {
        channel = if (messenger != null) {
            MethodChannel(messenger, CHANNEL_NAME)
        } else {
            null
        }
    }

    /**
     * This is the only place the handler is set. Calls are therefore handled only while an
     * activity is attached.
     */
    private fun setupMethodChannel(activity: Activity, application: Application) {
        this.activity = activity
        this.context = application
        channel?.setMethodCallHandler(this)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        init(flutterPluginBinding.binaryMessenger)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val activity = binding.activity
        val application = binding.activity.application
        setupMethodChannel(activity, application)
    }

    /**
     * The channel is only unhooked: reattaching after the configuration change hooks it again.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        channel?.setMethodCallHandler(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        val activity = binding.activity
        val application = binding.activity.application
        setupMethodChannel(activity, application)
    }

    override fun onDetachedFromActivity() {
        // The channel is kept, so a later activity attach can hook the handler again.
        channel?.setMethodCallHandler(null)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        // After this, setupMethodChannel finds no channel and hooks nothing until
        // onAttachedToEngine runs again.
        channel = null
    }

}

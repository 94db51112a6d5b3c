/*
 * Sets up a Flutter method channel and a platform view type, both named "WebChannel". init
 * installs the channel handler and registers PageViewControllerFactory, whether it is called from
 * onAttachedToEngine or from registerWith. The activity callbacks keep currentActivity set to the
 * attached activity so the "loadweb" handler can start web view activities from it; while it is
 * null, those start calls do nothing. channel and currentActivity live in the companion, so
 * PageViewControllerView reaches the channel statically.
 */
package com.sollario.feedapp

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.sollario.feedapp.models.CookiesArrayList

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformViewRegistry

import java.io.Serializable

import org.json.JSONArray

class PageViewControllerPlugin : FlutterPlugin, ActivityAware {
    /** Plugin registration.  */

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        init(binding.platformViewRegistry, binding.applicationContext, binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The handler is cleared before the reference is dropped, so Dart calls stop reaching it
        // after the engine detaches.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        currentActivity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // This is cleared during a configuration change and set again on reattach, so a loadweb
        // call made in between starts nothing.
        currentActivity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        currentActivity = binding.activity
    }

    override fun onDetachedFromActivity() {
        currentActivity = null
    }

    companion object {
        var channel: MethodChannel? = null
        var currentActivity: Activity? = null

        fun registerWith(registrar: PluginRegistry.Registrar, context: Context) {
            val platformViewRegistry = registrar.platformViewRegistry()
            val messenger = registrar.messenger()
            init(platformViewRegistry, context, messenger)

        }

        private fun init(
            platformViewRegistry: PlatformViewRegistry,
            context: Context,
            messenger: BinaryMessenger
        ) {
            channel = MethodChannel(messenger, "WebChannel")
            channel?.setMethodCallHandler { methodCall, result ->
                try {
                    if (methodCall.method == "loadweb") {
                        val url = methodCall.argument<String>("url")
                        // isPWA is required; a missing value throws and is reported by the catch
                        // below, so nothing opens.
                        val isPWA = methodCall.argument<Boolean>("isPWA")!!
                        val cookiesString = methodCall.argument<String>("cookies")
                        // cookies is an optional JSON array string. JSONArray parses it first, so
                        // malformed text throws into the catch below, and Gson then maps it into
                        // CookiesArrayList.
                        val cookies: CookiesArrayList? = if (cookiesString != null) Gson().fromJson(
                            JSONArray(cookiesString).toString(),
                            CookiesArrayList::class.java
                        ) else null
                        // When true, WebViewPWA opens and the current activity finishes, which
                        // removes it from the back stack. When false, webview opens on top of the
                        // current activity, which stays.
                        if (isPWA) {
                            if (isPWA) {
                                val intent = Intent(context, WebViewPWA::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("url", url)
                                intent.putExtra("cookies",
                                    cookies as Serializable?
                                )
                                currentActivity?.startActivity(intent, null)
                                currentActivity?.finish()
                            }
                        } else {
                            val intent = Intent(context, webview::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("url", url)
                            intent.putExtra("cookies", cookies as Serializable?)
                            currentActivity?.startActivity(intent, null)
                        }
                        // The reply is sent after the start is requested and carries no value.
                        result.success(null)
                    } else {
                        // Any method name other than loadweb is reported as not implemented.
                        result.notImplemented()
                    }
                } catch (e: Exception) {
                    // Errors are logged and reported back to Dart.
                    e.printStackTrace()
                    result.error("ERROR", e.message, null)
                }
            }
            // Views of type WebChannel are built by the factory, and each view shares this
            // messenger.
            platformViewRegistry.registerViewFactory(
                "WebChannel", PageViewControllerFactory(messenger)
            )
        }
    }
}

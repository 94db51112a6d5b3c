/*
 * Bridges a Flutter method channel named "Brightcove" to the native player activity. The channel
 * and the current activity live in the companion object. That shares them between the handler
 * instance and the player activity, which reports back through invokeFlutterMethod. The channel is
 * created on engine attach or through registerWith and cleared on engine detach. The activity
 * reference follows the activity attach and detach callbacks, and a "play" call starts the player
 * from it.
 */
package com.sollario.feedapp

import android.app.Activity
import android.content.Intent

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class BrightcovePlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    companion object {
        val TAG = "BrightcovePlugin"
        val CHANNEL_NAME = "Brightcove"
        /**
         * Null until init runs and again after engine detach; while null, invokeFlutterMethod
         * sends nothing.
         */
        var channel: MethodChannel? = null
        lateinit var mRegistrar: PluginRegistry.Registrar

        var activity: Activity? = null

        /**
         * Entry point for registrar-based registration, sharing init with onAttachedToEngine.
         */
        fun registerWith(registrar: PluginRegistry.Registrar) {
            init(registrar.messenger())
        }

        private fun init(messenger: BinaryMessenger?) {
            channel = if (messenger != null) MethodChannel(messenger, CHANNEL_NAME) else null
            // A fresh instance handles calls, but since all state sits in the companion object it
            // works on the same channel and activity.
            channel?.setMethodCallHandler(BrightcovePlugin())
        }

        fun invokeFlutterMethod(method: String, arguments: Map<String, Any>) {
            channel?.invokeMethod(method, arguments)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "play" -> {
                    val video_id = call.argument<String>("video_id")
                    val thumbnail = call.argument<String>("thumbnail")
                    val policy_key = call.argument<String>("policy_key")
                    val account_id = call.argument<String>("account_id")
                    // Thumbnail may be absent, but the other three must be non-null and non-empty
                    // before the player is opened and true is returned.
                    if (video_id != null && video_id != "" &&
                        policy_key != null && policy_key != "" &&
                        account_id != null && account_id != ""
                    ) {
                        val intent = Intent(activity, BrightcovePlayerActivity::class.java)
                        intent.putExtra("video_id", video_id)
                        intent.putExtra("thumbnail", thumbnail)
                        intent.putExtra("policy_key", policy_key)
                        intent.putExtra("account_id", account_id)
                        activity?.startActivity(intent)
                        result.success(true)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any exception during handling replies with this error code and the method name as
            // its message.
            result.error("COULD NOT LOAD VIDEO", call.method, ex)
        }
    }


    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        init(binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Cleared during configuration changes and restored on reattach.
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

}

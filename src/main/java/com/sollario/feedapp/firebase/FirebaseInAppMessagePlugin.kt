/*
 * Gives native code a one-way path to notify Dart over the "FirebaseATTInAppMessaging" channel.
 * invokeFlutterMethod posts each call with no arguments to the main thread. The static channel is
 * set when the engine attaches and cleared when it detaches, and calls arriving from Dart get no
 * action.
 */
package com.sollario.feedapp.firebase

import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FirebaseInAppMessagePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        init(flutterPluginBinding.binaryMessenger)
    }

    /**
     * Handle method calls from Flutter
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // No calls from Flutter are handled.
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        // With the channel cleared, later invokeFlutterMethod calls send nothing until the engine
        // attaches again.
        channel = null
    }

    companion object {
        const val CHANNEL_NAME = "FirebaseATTInAppMessaging"

        var channel: MethodChannel? = null

        /**
         * Bound to the main looper, so calls can be made from any thread but are sent from the
         * main thread.
         */
        private val mHandler: Handler = Handler(Looper.getMainLooper())

        private fun init(messenger: BinaryMessenger?) {
            channel = if (messenger != null) {
                MethodChannel(messenger, CHANNEL_NAME)
            } else {
                null
            }

            channel?.setMethodCallHandler(FirebaseInAppMessagePlugin())
        }

        @JvmStatic
        fun invokeFlutterMethod(method: String) {
            // The channel is read when the posted block runs. A detach between posting and running
            // therefore drops the call.
            mHandler.post {
                channel?.invokeMethod(method, null)
            }
        }
    }
}

/*
 * Exposes one Flutter method, "initialise", on the DotmetricsAnalyticsPlugin channel. That method
 * points the Dotmetrics SDK at a configuration endpoint built from a string resource and an API
 * key passed from Dart. Attaching to the engine stores the application and registers the handler;
 * detaching unregisters it and clears the static channel.
 */
package com.sollario.feedapp.analytics;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sollario.feedapp.R;

import dotmetrics.analytics.Dotmetrics;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class DotmetricsAnalytics implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Static and shared by all instances; it is null before attach and after detach.
     */
    public static MethodChannel channel;
    private Application context;
    private static final String CHANNEL_NAME = "DotmetricsAnalyticsPlugin";

    private void init(BinaryMessenger messenger, Application applicationContext){
        context = applicationContext;
        channel = new MethodChannel(messenger,CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            switch (call.method){
                case "initialise":
                    HashMap<String, String> arguments = (HashMap<String, String>) call.arguments;
                    String apiKey = arguments.get("dotmetricsApiKey");
                    // The endpoint is the configured URL plus an apiKey query parameter. For
                    // example, a resource value of base and a key abc give base?apiKey=abc. The
                    // string is built before the key is checked.
                    String endPoint = context.getString(R.string.analytics_config_url) + "?apiKey="+ apiKey;
                    // A null or empty key fails the call with code "404" and leaves the SDK
                    // unchanged.
                    if(!TextUtils.isEmpty(apiKey)){
                        Dotmetrics.switchToNewEndpointWithApiKey(endPoint, context);
                        result.success(true);
                    }else {
                        result.error("404", "apiKey not found", null);
                    }
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        }catch (Throwable ex){
            // Throwable is caught rather than Exception, so errors are printed as well, and no
            // result is sent in that case.
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        init(binding.getBinaryMessenger(),
                (Application) binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }
}

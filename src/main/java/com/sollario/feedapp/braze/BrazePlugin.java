/*
 * Flutter plugin on the brazeChannel channel that configures the Braze SDK from Dart and hands
 * pending deep-link data back to Dart. "initialise" builds a BrazeConfig from the API key, custom
 * endpoint and FCM sender id it receives, configures Braze and installs CustomDeeplinkHandler.
 * That handler then sends deep links to Dart through this class's static channel.
 * "fetchDeepLinkUrl" returns the stored deeplinkArg and clears it.
 */
package com.sollario.feedapp.braze;

import android.content.Context;

import androidx.annotation.NonNull;

import com.braze.Braze;
import com.braze.configuration.BrazeConfig;
import com.braze.ui.BrazeDeeplinkHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class BrazePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Static so that CustomDeeplinkHandler can call invokeMethod on it; it is null before attach
     * and after detach.
     */
    public static MethodChannel channel;
    private Context context;
    private static final String CHANNEL_NAME = "brazeChannel";
    /**
     * Holds one pending deep-link map. fetchDeepLinkUrl reads and resets it, so a second fetch
     * returns null until a new value is stored.
     */
    public static HashMap<String,String> deeplinkArg;

    private void init(BinaryMessenger messenger, Context applicationContext){

        channel = new MethodChannel(messenger,CHANNEL_NAME);
        this.context = applicationContext;
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        HashMap<String, String> arguments = (HashMap<String, String>) call.arguments;
        try {
            switch (call.method){
                case "initialise":
                    String apiKey = arguments.get("apiKey");
                    String endPoint = arguments.get("endPoint");
                    String senderId = arguments.get("senderId");
                    // Turns on FCM push registration and automatic handling of push deep links,
                    // using the sender id received from Dart.
                    BrazeConfig brazeConfig = new BrazeConfig.Builder()
                            .setApiKey(apiKey)
                            .setCustomEndpoint(endPoint)
                            .setSessionTimeout(60)
                            .setGreatNetworkDataFlushInterval(10)
                            .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                            .setFirebaseCloudMessagingSenderIdKey(senderId)
                            .setPushHtmlRenderingEnabled(true)
                            .setHandlePushDeepLinksAutomatically(true)
                            .build();
                    Braze.configure(context, brazeConfig);
                    // Replaces the default deep-link handling with CustomDeeplinkHandler, a static
                    // setting that covers all later links.
                    BrazeDeeplinkHandler.setBrazeDeeplinkHandler(new CustomDeeplinkHandler());
                    result.success(true);
                    break;
                case "fetchDeepLinkUrl":
                    // The value is sent before it is cleared, so the caller gets the map and the
                    // field is then empty.
                    result.success(deeplinkArg);
                    deeplinkArg = null;
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        init(binding.getBinaryMessenger(),binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }
}

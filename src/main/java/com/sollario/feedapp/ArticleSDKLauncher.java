/*
 * A Flutter plugin on the "ArticleSDK" channel that opens a full-screen web view activity for an
 * article using the arguments sent from Dart. The channel is created when the plugin attaches to
 * the engine, but this object becomes its handler only when an activity attaches. The activity
 * reference is cleared on detach and set again on reattach. A "loadarticle" call may install
 * language translations from JSON, picks a web view activity based on device RAM, places the
 * argument map in ExtendedDataHolder under "data", and then starts that activity.
 */
package com.sollario.feedapp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sollario.feedapp.utils.Utils;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class ArticleSDKLauncher implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private static final String CHANNEL_NAME = "ArticleSDK";
    private Activity activity;
    public static MethodChannel channel;

    /**
     * Creates the channel only. No activity attaches on this path, so createLauncher never sets a
     * handler.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        ArticleSDKLauncher.init(registrar.messenger());
    }

    private static void init(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, CHANNEL_NAME);
    }

    /**
     * Setting the handler here ties call handling to having an activity to launch from.
     */
    private void createLauncher(Activity act) {
        this.activity = act;
        channel.setMethodCallHandler(this);
    }


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        ArticleSDKLauncher.init(binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        this.createLauncher(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        this.createLauncher(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            switch (call.method) {
                case "loadarticle": {
                    // The whole argument map is forwarded to the launched screen through
                    // ExtendedDataHolder.
                    HashMap<String, Object> data = (HashMap<String, Object>) call.arguments;

                    String language = call.argument("language");

                    //Setup language usage
                    if(language!=null && !TextUtils.isEmpty(language)) {
                        // The language argument is JSON text parsed with Gson; a null or empty
                        // string skips this step.
                        PSLanguageTranslations translations = new Gson().fromJson(language, PSLanguageTranslations.class);
                        if (translations != null) {
                            translations.setInstance();
                        }
                    }

                    // Check memory
                    int deviceram = Utils.getMemorySizeInBytes();
                    Log.e("Device RAM", "RAM: " + deviceram + " bytes");

                    Intent launchIntent;

                    // Devices at or below 3 GB get WebViewFullSimple, because the WebViewFull
                    // intent assigned on the next line is replaced. Devices above 3 GB get
                    // WebViewFull.
                    if ((deviceram) <= (Utils.gbToBytes(3))) {
                        launchIntent = new Intent(activity, WebViewFull.class);
                        Log.e("Device RAM", "YAY NO RAM: " + deviceram + " bytes");

                        launchIntent = new Intent(activity, WebViewFullSimple.class);
                    } else {
                        launchIntent = new Intent(activity, WebViewFull.class);
                    }

                    // The map is stored in the holder rather than as an Intent extra, and this
                    // happens before startActivity.
                    ExtendedDataHolder.getInstance().putExtra("data",data);

                    // activity is null between detach and reattach; the resulting exception is
                    // caught below.
                    activity.startActivity(launchIntent);
                    result.success(true);

                    Log.i("he", "");
                }
            }
        }catch(Throwable ex){
            ex.printStackTrace();
        }
    }
}

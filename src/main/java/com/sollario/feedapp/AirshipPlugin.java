/*
 * A Flutter plugin that handles a single method-channel call, "init", which configures and starts
 * the Airship push SDK from four key and secret strings sent by Dart. Attaching to the engine
 * stores the Application, creates a Handler and registers this object on the "Airship" channel.
 * The channel is kept in a static field, which detaching clears. The plugin replies true after
 * takeOff and enables user notifications; in every other case it replies with an error.
 */
package com.sollario.feedapp;

import android.os.Handler;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AirshipPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler
{
    protected android.app.Application ctx;
    private static final String TAG = "AirshipPlugin";
    private static final String CHANNEL_NAME = "Airship";

    /**
     * Static, so it is shared by all instances; detaching any instance nulls it for all of them.
     */
    public static MethodChannel channel;
    protected Handler mHandler;


    private void init(BinaryMessenger messenger, android.app.Application context) {
        ctx = context;
        mHandler = new Handler();
        channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            // Only "init" is handled. Any other method name falls through without a reply on
            // result.
            switch (call.method) {
                case "init":
                    // Arguments are cast to String; a value of another type throws
                    // ClassCastException, which the catch below reports as an error.
                    String AIRSHIP_DEVELOPMENT_APP_KEY = (String) call.argument("airshipdevkey");
                    String AIRSHIP_DEVELOPMENT_APP_SECRET = (String) call.argument("airshipdevsecret");
                    String AIRSHIP_PRODUCTION_APP_KEY = (String) call.argument("airshipprodkey");
                    String AIRSHIP_PRODUCTION_APP_SECRET = (String) call.argument("airshipprodsecret");

                    //Check values are available
                    if (AIRSHIP_DEVELOPMENT_APP_KEY != null && AIRSHIP_DEVELOPMENT_APP_SECRET != null && AIRSHIP_PRODUCTION_APP_KEY != null && AIRSHIP_PRODUCTION_APP_SECRET != null) {
                        //as long as values are set
                        if (!AIRSHIP_DEVELOPMENT_APP_KEY.equals("") && !AIRSHIP_DEVELOPMENT_APP_SECRET.equals("") && !AIRSHIP_PRODUCTION_APP_KEY.equals("") && !AIRSHIP_PRODUCTION_APP_SECRET.equals("")) {
                            // setInProduction(false) makes Airship use the development key and
                            // secret pair.
                            AirshipConfigOptions options = new AirshipConfigOptions.Builder()
                                    .setDevelopmentAppKey(AIRSHIP_DEVELOPMENT_APP_KEY)
                                    .setDevelopmentAppSecret(AIRSHIP_DEVELOPMENT_APP_SECRET)
                                    .setProductionAppKey(AIRSHIP_PRODUCTION_APP_KEY)
                                    .setProductionAppSecret(AIRSHIP_PRODUCTION_APP_SECRET)
                                    .setInProduction(false)
                                    .setNotificationAccentColor(ctx.getResources().getColor(R.color.airship_pushColour))
                                    .setNotificationChannel("customChannel")
                                    .build();

                            // takeOff must come before UAirship.shared(), which the next line
                            // uses.
                            UAirship.takeOff(ctx, options);

                            UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
                            result.success(true);
                            // Breaking here skips the error reply below, so exactly one reply is
                            // sent.
                            break;
                        }
                    }
                    // Reached when any of the four values is null or empty. The error code is the
                    // message text and the details are the method name.
                    result.error(
                            "Airship could not initialise!",
                            call.method,
                            null);
                    break;
            }
        } catch(Throwable ex) {
            ex.printStackTrace();

            result.error(
                    "Airship could not initialise!",
                    call.method,
                    ex);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        init(flutterPluginBinding.getBinaryMessenger(),(android.app.Application) flutterPluginBinding.getApplicationContext());
    }


    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Assumes onAttachedToEngine ran first; otherwise channel is null here.
        channel.setMethodCallHandler(null);
        channel = null;
    }
}

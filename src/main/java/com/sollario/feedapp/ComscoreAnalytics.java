/*
 * Lets Flutter drive Comscore analytics over the "ComscoreAnalyticsPlugin" channel. "initialise"
 * adds an optional partner client and a publisher client, starts Analytics and sets a static flag;
 * "trackEvent" forwards a label map as a view event. Native code can call foregroundEvent, which
 * sends a view event only after initialisation. Detaching clears the handler and the static
 * channel.
 */
package com.sollario.feedapp;

import android.content.Context;

import com.comscore.Analytics;
import com.comscore.PartnerConfiguration;
import com.comscore.PublisherConfiguration;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class ComscoreAnalytics implements FlutterPlugin, MethodChannel.MethodCallHandler {
  public static MethodChannel channel;
  /**
   * Static, so foregroundEvent can check it without an instance.
   */
  private static boolean isInitialised = false;
  private static final String CHANNEL_NAME = "ComscoreAnalyticsPlugin";
  private Context context;

  private void init(BinaryMessenger messenger, Context context) {
    channel = new MethodChannel(messenger, CHANNEL_NAME);
    this.context = context;
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    try {
      switch (call.method) {
        case "initialise":
          try {
            // The arguments must be a map; anything else throws, the error is only logged and
            // result never gets a reply.
            HashMap map = (HashMap) call.arguments;
            String publisherId = (String) map.get("publisherId");
            String publisherSecret = (String) map.get("publisherSecret");
            Object labels = map.get("labels");

            // The publisher secret is passed as the partner ID, and this client is added only when
            // a secret is given.
            if (publisherSecret != null) {
              PartnerConfiguration config =
                  new PartnerConfiguration.Builder()
                      .partnerId(publisherSecret)
                      .build();
              Analytics.getConfiguration().addClient(config);
            }

            PublisherConfiguration.Builder builder = new PublisherConfiguration.Builder();
            builder.publisherId(publisherId);

            // Labels are used only when they arrive as a HashMap; any other type is ignored.
            if (labels != null) {
              if (labels instanceof HashMap) {
                builder.persistentLabels((HashMap) labels);
              }
            }

            builder.secureTransmission(true);
            builder.vce(true);

            PublisherConfiguration config = builder.build();
            Analytics.getConfiguration().addClient(config);

            // Starts only after both clients are added, so they take effect from the start.
            Analytics.start(this.context);
            isInitialised = true;
            result.success(true);
          } catch (Throwable t) {
            t.printStackTrace();
          }
          break;
        case "trackEvent":
          try {
            // The arguments are cast to a HashMap and sent as the event labels.
            Analytics.notifyViewEvent((HashMap) call.arguments);
            result.success(true);
          } catch (Throwable t) {
            t.printStackTrace();
          }
          break;
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public static void foregroundEvent() {
    if (isInitialised) {
      Analytics.notifyViewEvent();
    }
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    init(binding.getBinaryMessenger(), binding.getApplicationContext());
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Clears the static channel, so it stays null until the plugin is attached again.
    channel.setMethodCallHandler(null);
    channel = null;
  }
}

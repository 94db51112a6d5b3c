/*
 * Flutter plugin that reports device memory to Dart over the "SystemInfo" channel. Attaching to
 * the engine creates the channel, stores the application context and installs the handler.
 * Detaching removes the handler and clears the static channel.
 */
package com.sollario.feedapp;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SystemInfoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  private static final String CHANNEL_NAME = "SystemInfo";

  public static MethodChannel channel;

  private Context context;

  private void init(final BinaryMessenger messenger, Context context) {
    channel = new MethodChannel(messenger, CHANNEL_NAME);
    this.context = context;
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      case "getRAM":
        // getRAM replies with MemoryInfo.availMem, the memory the system reports as available, in
        // bytes, as a long.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMemory = mi.availMem;
        result.success(availableMemory);
        break;
      default:
        break;
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    init(flutterPluginBinding.getBinaryMessenger(), flutterPluginBinding.getApplicationContext());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    channel = null;
  }
}

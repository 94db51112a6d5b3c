/*
 * Registers a "TestPlugin" channel through the Registrar API and shows a toast for each "trigger"
 * call. registerWith builds one instance that holds the registrar's activity and active context,
 * and onMethodCall uses that context for the toast.
 */
package com.sollario.feedapp;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class TestPlugin implements MethodChannel.MethodCallHandler {
  private static final String CHANNEL_NAME = "TestPlugin";
  public static MethodChannel channel;
  private static PluginRegistry.Registrar registrar;

  public static void registerWith(PluginRegistry.Registrar registrar) {
    TestPlugin.registrar = registrar;
    channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
    TestPlugin testPlugin = new TestPlugin(registrar.activity(), (Context) registrar.activeContext());
    channel.setMethodCallHandler(testPlugin);

  }

  private Activity activity;
  private Context context;

  private TestPlugin(Activity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      case "trigger":
        // Expects a map whose "data" entry is text; that text is shown as a short toast and the
        // call answers true.
        HashMap data = (HashMap) call.arguments;
        Toast.makeText(context, (CharSequence) data.get("data"), Toast.LENGTH_SHORT).show();
        result.success(true);
        break;
      default:
        break;
    }
  }


}

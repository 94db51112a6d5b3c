/*
 * Creates the "TextToSpeechSDK" channel and holds it in a static field, either through the
 * Registrar API or on engine attach. No handler is set here; engine detach clears any handler on
 * the channel and nulls the field.
 */
package com.sollario.feedapp;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class TextToSpeechSDKLauncher implements FlutterPlugin {
    private static final String CHANNEL_NAME = "TextToSpeechSDK";

    public static MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        init(registrar.messenger());
    }

    private static void init(final BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, CHANNEL_NAME);

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        init(flutterPluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }
}

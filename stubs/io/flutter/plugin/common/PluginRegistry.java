// Stand-in for the Flutter embedding (not served): the v1 plugin registration API.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    interface Registrar {
        Activity activity();

        Context context();

        Context activeContext();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();
    }

    interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}

// Stand-in for the Flutter embedding (not served): an engine with no Dart runtime. It attaches
// plugins (and the activity, for ActivityAware ones; across a configuration change that an engine
// outliving its activity goes through, as a cached one does, it detaches and reattaches them), holds
// the messenger through which a caller plays the Dart side (DartExecutor) and the platform view
// registry.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final Context applicationContext;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private Activity activity;
    private boolean waitingForReattachment;
    private final ActivityPluginBinding activityPluginBinding = () -> activity;

    public FlutterEngine(Context context) {
        applicationContext = context.getApplicationContext();
        platformViewsController = new PlatformViewsController(this);
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(applicationContext, this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The activity the engine is attached to, or null. */
    public Activity getActivity() {
        return activity;
    }

    public PluginRegistry getPlugins() {
        return plugin -> {
            // A plugin added twice is attached twice here, whereas Flutter's registry logs a
            // warning and skips a plugin class that is already registered.
            plugins.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityPluginBinding);
            }
        };
    }

    /** Attaches the activity, or reattaches after detachFromActivityForConfigChanges. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware && waitingForReattachment) {
                ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(activityPluginBinding);
            } else if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityPluginBinding);
            }
        }
        waitingForReattachment = false;
    }

    /** Detaches the activity that a configuration change destroys; attachToActivity reattaches. */
    public void detachFromActivityForConfigChanges() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
            }
        }
        activity = null;
        waitingForReattachment = true;
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activity = null;
    }

    /**
     * Unlike Flutter's destroy, this one does not first detach an attached activity.
     */
    public void destroy() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }
}

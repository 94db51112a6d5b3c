// Stand-in for the Flutter embedding (not served): the registered view factories, and the
// creation of a platform view by its type id, as the Dart side asks for one.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Map;
import java.util.TreeMap;

public class PlatformViewsController implements PlatformViewRegistry {
    private final FlutterEngine engine;
    private final Map<String, PlatformViewFactory> factories = new TreeMap<>();
    private int nextViewId;

    public PlatformViewsController(FlutterEngine engine) {
        this.engine = engine;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public Iterable<String> getViewTypes() {
        return factories.keySet();
    }

    /**
     * Creates a view of the registered type with the creation arguments, as the Flutter widget
     * does, and shows it in the attached activity's content.
     */
    public PlatformView createView(String viewTypeId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewTypeId);
        }
        Activity activity = engine.getActivity();
        Context context = activity != null ? activity : engine.getApplicationContext();
        PlatformView view = factory.create(context, nextViewId++, args);
        if (activity != null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView());
        }
        return view;
    }
}

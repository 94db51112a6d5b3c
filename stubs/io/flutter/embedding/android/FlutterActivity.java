// Stand-in for the Flutter embedding (not served): an activity whose content stands for the
// Flutter view (platform views are shown in it); it makes an engine, attaches itself to it, then
// lets the subclass configure it, as Flutter's FlutterActivity does.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        flutterEngine = new FlutterEngine(this);
        flutterEngine.attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Empty here, whereas Flutter's FlutterActivity registers the generated plugins on the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        flutterEngine.detachFromActivity();
        flutterEngine.destroy();
        super.onDestroy();
    }
}

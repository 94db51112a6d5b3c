// Stand-in for the Flutter embedding (not served): the v1 application base. There is no Dart
// runtime to load, so it adds nothing to Application.
package io.flutter.app;

import android.app.Application;

/**
 * Unlike Flutter's, this stub's onCreate does not start the FlutterLoader's initialization.
 */
public class FlutterApplication extends Application {
}

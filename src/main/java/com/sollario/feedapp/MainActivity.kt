package com.sollario.feedapp

import com.sollario.feedapp.firebase.FirebaseInAppMessagePlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry

/**
 * The app's single Flutter screen; it adds the app's plugins to the engine.
 */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(SystemInfoPlugin())
        flutterEngine.plugins.add(TextToSpeechSDKLauncher())
        flutterEngine.plugins.add(ArticleSDKLauncher())
        flutterEngine.plugins.add(PageViewControllerPlugin())
        flutterEngine.plugins.add(FirebaseInAppMessagePlugin())
        flutterEngine.plugins.add(BrightcovePlugin())
        // TestPlugin only has the v1 registerWith(Registrar).
        TestPlugin.registerWith(ShimPluginRegistry(flutterEngine).registrarFor(TestPlugin::class.java.name))
    }
}

package com.sollario.feedapp

import android.content.Intent
import com.sollario.feedapp.firebase.FirebaseInAppMessagePlugin
import com.sollario.feedapp.piano.PianoPlugin
import com.sollario.feedapp.utilities.FlutterConsts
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
        flutterEngine.plugins.add(FirebaseInAppMessagePlugin())
        flutterEngine.plugins.add(BrightcovePlugin())
        flutterEngine.plugins.add(Auth0ServicePlugin())
        flutterEngine.plugins.add(AmemberServicePlugin())
        flutterEngine.plugins.add(InAppPurchasePlugin())
        // PianoPlugin starts its login screen from this activity.
        flutterEngine.plugins.add(PianoPlugin(this))
        // TestPlugin only has the v1 registerWith(Registrar).
        TestPlugin.registerWith(ShimPluginRegistry(flutterEngine).registrarFor(TestPlugin::class.java.name))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The Piano login screen has stored its tokens (or none): answer Dart's login call.
            PianoPlugin.REQUEST_LOGIN -> PianoPlugin.getInstance()?.completeLogin()
            // Back from the store's subscriptions page that restorePurchases opened: check again.
            FlutterConsts.InAppPurchase.SUBSCRIPTION_RESTORE -> InAppPurchasePlugin.getInstance()?.checkRestorePurchases()
        }
    }
}

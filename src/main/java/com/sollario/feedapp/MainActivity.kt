package com.sollario.feedapp

import android.content.Intent
import android.os.Bundle
import com.braze.Constants
import com.sollario.feedapp.adobeCampaignStandard.AdobeCampaignPlugin
import com.sollario.feedapp.braze.BrazePlugin
import com.sollario.feedapp.firebase.FirebaseInAppMessagePlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry

/**
 * The app's single Flutter screen; it adds the app's plugins to the engine.
 */
class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handOnDeepLinks(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handOnDeepLinks(intent)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(SystemInfoPlugin())
        flutterEngine.plugins.add(TextToSpeechSDKLauncher())
        flutterEngine.plugins.add(FirebaseInAppMessagePlugin())
        flutterEngine.plugins.add(BrightcovePlugin())
        flutterEngine.plugins.add(AirshipPlugin())
        flutterEngine.plugins.add(BrazePlugin())
        flutterEngine.plugins.add(AdobeCampaignPlugin())
        // TestPlugin only has the v1 registerWith(Registrar).
        TestPlugin.registerWith(ShimPluginRegistry(flutterEngine).registrarFor(TestPlugin::class.java.name))
    }

    /**
     * A notification that opened the app leaves its link for Dart's fetchDeepLinkUrl: an Adobe
     * Campaign one as the deepLinkUrl extra, a Braze one as the push's extras.
     */
    private fun handOnDeepLinks(intent: Intent) {
        intent.getStringExtra("deepLinkUrl")?.let { AdobeCampaignPlugin.deepLinkUrl = it }
        val extras = intent.extras
        if (extras != null && extras.containsKey(Constants.BRAZE_PUSH_CAMPAIGN_ID_KEY)) {
            BrazePlugin.deeplinkArg = HashMap(extras.keySet().associateWith { extras.getString(it) })
        }
    }
}

package com.sollario.feedapp

import android.content.Intent
import com.sollario.feedapp.cmpConsentBanner.CMPConsentPlugin
import com.sollario.feedapp.analytics.ChartbeatAnalytics
import com.sollario.feedapp.analytics.DotmetricsAnalytics
import com.sollario.feedapp.analytics.GA360Analytics
import com.sollario.feedapp.analytics.MatherAnalyticsPlugin
import com.sollario.feedapp.analytics.ParselyAnalytics
import com.sollario.feedapp.analytics.SegmentAnalytics
import com.quadator.connatix_player_sdk_flutter.ConnatixPlayerSdkFlutterPlugin
import com.sollario.feedapp.firebase.FirebaseInAppMessagePlugin
import com.sollario.feedapp.oneTrustUserConsent.OneTrustUserConsentHelper
import com.sollario.feedapp.oneTrustUserConsent.UserConsentPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry
import io.flutter.plugin.common.MethodChannel

/**
 * The app's single Flutter screen; it adds the app's plugins to the engine.
 */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(ReaderPluginLauncher())
        flutterEngine.plugins.add(AutoDownloadPluginLauncher(this))
        flutterEngine.plugins.add(SystemInfoPlugin())
        flutterEngine.plugins.add(TextToSpeechSDKLauncher())
        flutterEngine.plugins.add(ArticleSDKLauncher())
        flutterEngine.plugins.add(PageViewControllerPlugin())
        flutterEngine.plugins.add(ReaderPlugIn())
        flutterEngine.plugins.add(FirebaseInAppMessagePlugin())
        flutterEngine.plugins.add(BrightcovePlugin())
        flutterEngine.plugins.add(CMPConsentPlugin())
        flutterEngine.plugins.add(UserConsentPlugin())
        OneTrustUserConsentHelper.initialiseConsentBroadCastReceivers(this)
        flutterEngine.plugins.add(ComscoreAnalytics())
        flutterEngine.plugins.add(ChartbeatAnalytics())
        flutterEngine.plugins.add(DotmetricsAnalytics())
        flutterEngine.plugins.add(GA360Analytics())
        flutterEngine.plugins.add(MatherAnalyticsPlugin())
        flutterEngine.plugins.add(ParselyAnalytics())
        flutterEngine.plugins.add(SegmentAnalytics())
        flutterEngine.plugins.add(PianoAnalyticsPlugin())
        flutterEngine.plugins.add(PuzzlerSDKLauncher())
        flutterEngine.plugins.add(ConnatixPlayerSdkFlutterPlugin())
        // TestPlugin only has the v1 registerWith(Registrar).
        TestPlugin.registerWith(ShimPluginRegistry(flutterEngine).registrarFor(TestPlugin::class.java.name))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CMPConsentActivity has finished; the consent itself went to Dart as consentBannerType.
        if (requestCode == 111) {
            CMPConsentPlugin.methodResult.success(null)
        }
    }

    override fun onDestroy() {
        OneTrustUserConsentHelper.unregisterReceivers(this)
        super.onDestroy()
    }

    companion object {
        /** The pending reply of the last UserConsentPlugin call, answered with the SDK's start result. */
        lateinit var result: MethodChannel.Result
            private set

        fun setResult(result: MethodChannel.Result) {
            this.result = result
        }
    }
}

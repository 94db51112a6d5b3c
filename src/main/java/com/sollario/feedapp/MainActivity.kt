package com.sollario.feedapp

import android.content.Intent
import android.os.Bundle
import com.braze.Constants
import com.quadator.connatix_player_sdk_flutter.ConnatixPlayerSdkFlutterPlugin
import com.sollario.feedapp.adobeCampaignStandard.AdobeCampaignPlugin
import com.sollario.feedapp.analytics.ChartbeatAnalytics
import com.sollario.feedapp.analytics.DotmetricsAnalytics
import com.sollario.feedapp.analytics.GA360Analytics
import com.sollario.feedapp.analytics.MatherAnalyticsPlugin
import com.sollario.feedapp.analytics.ParselyAnalytics
import com.sollario.feedapp.analytics.SegmentAnalytics
import com.sollario.feedapp.braze.BrazePlugin
import com.sollario.feedapp.cmpConsentBanner.CMPConsentPlugin
import com.sollario.feedapp.firebase.FirebaseInAppMessagePlugin
import com.sollario.feedapp.oneTrustUserConsent.OneTrustUserConsentHelper
import com.sollario.feedapp.oneTrustUserConsent.UserConsentPlugin
import com.sollario.feedapp.piano.PianoPlugin
import com.sollario.feedapp.utilities.FlutterConsts
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry
import io.flutter.plugin.common.MethodChannel

/**
 * The app's single Flutter screen; it adds the app's plugins to the engine.
 */
class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This handles the intent that started the activity. Intents that come later arrive
        // through onNewIntent.
        handOnDeepLinks(intent)
    }

    override fun onResume() {
        super.onResume()
        // Comscore's view event for the app coming to the foreground.
        ComscoreAnalytics.foregroundEvent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // super.onNewIntent does not replace getIntent, so the new intent is passed on explicitly.
        handOnDeepLinks(intent)
    }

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
        // Receivers are registered with this activity here, and onDestroy unregisters them.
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
        flutterEngine.plugins.add(AirshipPlugin())
        flutterEngine.plugins.add(BrazePlugin())
        flutterEngine.plugins.add(AdobeCampaignPlugin())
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
        // The request codes belong to screens that the plugins start from this activity. Any other
        // code is ignored.
        when (requestCode) {
            // CMPConsentActivity has finished; the consent itself went to Dart as consentBannerType.
            111 -> CMPConsentPlugin.methodResult.success(null)
            // The Piano login screen has stored its tokens (or none): answer Dart's login call.
            PianoPlugin.REQUEST_LOGIN -> PianoPlugin.getInstance()?.completeLogin()
            // Back from the store's subscriptions page that restorePurchases opened: check again.
            FlutterConsts.InAppPurchase.SUBSCRIPTION_RESTORE -> InAppPurchasePlugin.getInstance()?.checkRestorePurchases()
        }
    }

    /**
     * A notification that opened the app leaves its link for Dart's fetchDeepLinkUrl: an Adobe
     * Campaign one as the deepLinkUrl extra, a Braze one as the push's extras.
     */
    private fun handOnDeepLinks(intent: Intent) {
        // Only a String extra is read. Without one, the previous deepLinkUrl stays.
        intent.getStringExtra("deepLinkUrl")?.let { AdobeCampaignPlugin.deepLinkUrl = it }
        val extras = intent.extras
        // Only a push that carries the campaign id key replaces deeplinkArg.
        if (extras != null && extras.containsKey(Constants.BRAZE_PUSH_CAMPAIGN_ID_KEY)) {
            // Every extra is copied as a String. getString gives null for an extra of another
            // type.
            BrazePlugin.deeplinkArg = HashMap(extras.keySet().associateWith { extras.getString(it) })
        }
    }

    override fun onDestroy() {
        // This pairs with the registration made in configureFlutterEngine.
        OneTrustUserConsentHelper.unregisterReceivers(this)
        super.onDestroy()
    }

    companion object {
        /** The pending reply of the last UserConsentPlugin call, answered with the SDK's start result. */
        lateinit var result: MethodChannel.Result
            /**
             * Only setResult writes it, so each new call replaces the reply that was pending
             * before.
             */
            private set

        fun setResult(result: MethodChannel.Result) {
            this.result = result
        }
    }
}

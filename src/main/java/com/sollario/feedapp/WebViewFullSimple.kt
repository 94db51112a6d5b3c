/*
 * Hosts an article reader that shows the pages of webViewData in one WebContentView and routes
 * every link tapped inside it. The base activity is handed this layout's views through the
 * overridden getters, and translated labels are filled in from PSLanguageTranslations when
 * present. Page changes from start-up, the back and forward buttons and the page browser all go
 * through onCurrentSelectedIndexChanged, which lets the base class react first and then pushes the
 * chosen page into the web view. Link taps, text-size changes and metering events are reported to
 * the host through ArticleSDKLauncher.channel; login, subscribe and an exceeded meter close the
 * activity.
 */
package com.sollario.feedapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.sollario.feedapp.custom_views.TextToSpeechView
import com.sollario.feedapp.models.WebViewPage
import com.sollario.feedapp.utils.Utils
import com.sollario.reader_sdk.util.PSLanguageTranslations

class WebViewFullSimple : WebViewBaseActivity() {

    companion object {
        private val TAG = WebViewFullSimple::class.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate runs, so the value is already in place during the base class's
        // creation.
        alwaysShowBottomToolbar = true
        super.onCreate(savedInstanceState)
        try {

            // The web view is initialised with its link handler before the first page is pushed
            // into it.
            setupWebView()
            // Starts at the configured start page, using the same source value 1 that page-browser
            // selections use.
            onCurrentSelectedIndexChanged(webViewData.webViewProperties.startIndex, 1)
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view_full_simple
    }

    override val targetToolbar: Toolbar get() {
        return findViewById(R.id.toolbar2)
    }

    override val targetToolbarShadow: ImageView get() {
        return findViewById(R.id.toolbar_shadow)
    }

    override fun getPageControl(): View {
        return findViewById(R.id.page_control)
    }

    override fun getPageControlNext(): TextView {
        val view = findViewById<View>(R.id.page_control)
        return view.findViewById<AppCompatTextView>(R.id.next_button)
    }

    override fun getPageControlPrevious(): TextView {
        val view = findViewById<View>(R.id.page_control)
        return view.findViewById<AppCompatTextView>(R.id.previous_button)
    }

    override fun getPageControlText(): TextView {
        val view = findViewById<View>(R.id.page_control)
        return view.findViewById(R.id.bottombar_text)
    }

    override fun getTextToSpeechImageView(): ImageView {
        return findViewById(R.id.textToSpeech1)
    }

    override fun getTextToSpeechView(): TextToSpeechView {
        return findViewById(R.id.textToSpeechView1)
    }

    override val seekbar: CustomSeekBar get() {
        return findViewById(R.id.seekBar)
    }

    override val backButtonView: ImageView get() {
        return findViewById(R.id.back)
    }

    override val bookmarkButtonView: ImageView get() {
        return findViewById(R.id.bookmark)
    }

    override val shareButtonView: ImageView get() {
        return findViewById(R.id.share)
    }

    override val textSizeButtonView: ImageView get() {
        return findViewById(R.id.textsize)
    }

    override val ttsContainer: ViewGroup get() {
        return findViewById<LinearLayout>(R.id.view_textsize)
    }

    override val saveButton: TextView get() {
        return findViewById(R.id.btnsave)
    }

    override fun setupLanguageTranslations() {
        try {
            val translations = PSLanguageTranslations.getInstance()
            translations?.let {
                if (!TextUtils.isEmpty(it.textSizeTitle)) {
                    // Each label keeps its layout text when the translation is empty or missing.
                    findViewById<TextView>(R.id.textView2).setText(it.textSizeTitle)
                }
                if (!TextUtils.isEmpty(it.textSizeDesc)) {
                    findViewById<TextView>(R.id.txtdesc2).setText(it.textSizeDesc)
                }
                if (!TextUtils.isEmpty(it.save)) {
                    findViewById<TextView>(R.id.btnsave).setText(it.save)
                }
                if (!TextUtils.isEmpty(it.next)) {
                    // The buttons are looked up inside the page_control container, which the
                    // page-control getters above also search.
                    val view = findViewById<View>(R.id.page_control)
                    val nextButton = view.findViewById<AppCompatTextView>(R.id.next_button)
                    nextButton.setText(it.next)
                }
                if (!TextUtils.isEmpty(it.previous)) {
                    val view = findViewById<View>(R.id.page_control)
                    val previousButton = view.findViewById<AppCompatTextView>(R.id.previous_button)
                    previousButton.setText(it.previous)
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    override fun setupToolbar() {
        super.setupToolbar()
        try {
            val translations = PSLanguageTranslations.getInstance()
            translations?.let {
                // Unlike setupLanguageTranslations, the buttons are found by id anywhere in the
                // activity, and the text-size title is not set here.
                if (!TextUtils.isEmpty(it.textSizeDesc)) {
                    findViewById<TextView>(R.id.txtdesc2).setText(it.textSizeDesc)
                }
                if (!TextUtils.isEmpty(it.save)) {
                    findViewById<TextView>(R.id.btnsave).setText(it.save)
                }
                if (!TextUtils.isEmpty(it.next)) {
                    findViewById<AppCompatTextView>(R.id.next_button).setText(it.next)
                }
                if (!TextUtils.isEmpty(it.previous)) {
                    findViewById<AppCompatTextView>(R.id.previous_button).setText(it.previous)
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun setupWebView(){
        try {
            val webView = findViewById<WebContentView>(R.id.webView)
            // The handler receives each link the content view hands over, together with the index
            // of the page it came from.
            webView.initialise(webViewData.webViewProperties, object : UrlHandler {
                override fun loadUrl(url: String, index: Int) {
                    try {
                        // Shadows the parameter so the member-portal branch can replace it with
                        // the token-bearing URL.
                        var url = url
                        // Ad-click and mailto links leave the app through whatever external
                        // activity handles ACTION_VIEW.
                        if (url.contains("g.doubleclick.net") || url.startsWith("mailto:")) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(intent)
                        } else if (url.startsWith("file://trinitymedia.ai")) {
                            // URLs with this prefix are only logged, never opened or reported.
                            Log.w(TAG, "Suspicious url: $url")
                        } else {
                            if (isMemberPortalUrl(url)) {
                                // The user token is appended before the hyperlinkClicked report,
                                // so the host receives the URL with the token included.
                                url = Utils.appendQueryParamToUrl(url, hashMapOf("token" to webViewData.webViewProperties.userToken))
                            }
                            val arguments: MutableMap<String, Any> = HashMap()
                            arguments["hyperlink"] = url
                            arguments["index"] = index
                            ArticleSDKLauncher.channel?.invokeMethod("hyperlinkClicked", arguments)

                            if (url.startsWith("app://")) {
                                when (url.replace("app://", "")) {
                                    "login" -> {
                                        ArticleSDKLauncher.channel?.invokeMethod("showLogin", index)
                                        finish()
                                    }
                                    "subscribe" -> {
                                        ArticleSDKLauncher.channel?.invokeMethod("showSubscribe", index)
                                        finish()
                                    }
                                    "gallery" -> launchGallery(webViewData.webViewPages[index] as WebViewPage)
                                }
                            } else {
                                var urlToOpen = url

                                // externalQueryParam is added only to URLs opened in the separate
                                // webview activity, not to the URL reported to the host.
                                if (webViewData.externalQueryParam != null && webViewData.externalQueryParam.isNotEmpty()) {
                                    urlToOpen = Utils.appendQueryParamToUrl(urlToOpen, webViewData.externalQueryParam)
                                }

                                val context: Context = applicationContext
                                val webViewActivity = Intent(applicationContext, webview::class.java)
                                // NEW_TASK is needed because the activity is started from the
                                // application context rather than from this activity.
                                webViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                webViewActivity.putExtra("url", urlToOpen)
                                webViewActivity.putExtra("cookies", webViewData.webViewProperties.cookies)
                                ContextCompat.startActivity(context, webViewActivity, null)
                            }
                        }
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
            })
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Requires both an https scheme and an exact host match, ignoring case, so an http link or a
     * subdomain of that host gets no token.
     */
    private fun isMemberPortalUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        return "https".equals(uri.scheme, ignoreCase = true) &&
                "my.member-portal.example".equals(uri.host, ignoreCase = true)
    }

    override fun clickedBacked(){
        onCurrentSelectedIndexChanged(currentSelectedIndex - 1, 0)
    }

    override fun clickedForward(){
        onCurrentSelectedIndexChanged(currentSelectedIndex + 1, 0)
    }

    override fun setupTextSizeDialog() {
        try {
            super.setupTextSizeDialog()
            val btnSave = findViewById<TextView>(R.id.btnsave)
            // Save only toggles the text-size panel; the chosen size reaches the page through
            // updateTextSize.
            btnSave.setOnClickListener {
                val tts = findViewById<LinearLayout>(R.id.view_textsize)
                toggleTextSizePanel(tts)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * textSize is applied to the web content while number is what is sent to the host as the
     * font-size setting.
     */
    override fun updateTextSize(textSize: Float, number: Int) {
        try {
            val webContentView = findViewById<WebContentView>(R.id.webView)
            webContentView.setTextSize(textSize)

            ArticleSDKLauncher.channel?.invokeMethod("updateFontSize" , number)
        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun pageBrowserNotConfigured() {
    }

    override fun onCurrentSelectedIndexChanged(index: Int, source: Int) {
        // The base class handles the new index first; the web view is updated only afterwards.
        super.onCurrentSelectedIndexChanged(index, source)
        try {
            val webView = findViewById<WebContentView>(R.id.webView)
            // An index outside webViewPages, such as stepping back from the first page, throws
            // inside the try and is only printed.
            webView.update(index, webViewData.webViewPages[index])
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun clickPageBrowserItem(index: Int){
        onCurrentSelectedIndexChanged(index, 1)
    }

    /**
     * Does nothing when purchases grant access; otherwise it counts only for logged-out readers on
     * metered pages, or on free pages when meterFreeArticles is on, since the && binds tighter
     * than the ||.
     */
    override fun checkMetering(index: Int, number: Int) {
        try{
            if (!webViewData.webViewProperties.canAccessEditionWithPurchases) {
                if (webViewData.webViewProperties.loginState == "loggedout" && (webViewData.webViewPages[index].accessLevel == "metered" || webViewData.webViewProperties.meterFreeArticles && webViewData.webViewPages[index].accessLevel == "free")) {
                    // The login screen is shown once the count reaches the page limit plus number;
                    // with startMeteringCount 5, maxMeteringPages 3 and number 2, 5 >= 5 sends
                    // showLogin and closes the activity, while a count of 4 is raised to 5 and
                    // reported instead.
                    if (webViewData.webViewProperties.jumpToLoginOnMeteringExceded && findViewById<WebContentView>(R.id.webView).startMeteringCount >= (findViewById<WebContentView>(R.id.webView).maxMeteringPages+number)) {
                        ArticleSDKLauncher.channel?.invokeMethod("showLogin", index)
                        finish()
                    } else {
                        findViewById<WebContentView>(R.id.webView).startMeteringCount++
                        ArticleSDKLauncher.channel?.invokeMethod("incrementMetering", true)
                    }
                }
            }
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }
}

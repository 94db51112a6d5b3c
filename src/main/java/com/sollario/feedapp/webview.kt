/*
 * Shows a web page named by the launching intent inside a WebView, with a toolbar whose buttons
 * depend on an intent flag. onCreate reads the "url" string, two boolean flags and an optional
 * cookie list from the intent extras. It then inflates the layout, sets up the toolbar and
 * buttons, configures the WebView's settings and cache mode, copies matching cookies into the
 * shared CookieManager and loads the url. Toolbar clicks go through onBtnClicked. The up arrow and
 * the system back key both go through onBackPressed, which walks back through the WebView's
 * history before leaving the activity.
 */
package com.sollario.feedapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.sollario.feedapp.models.Cookies
import com.sollario.utilities.NetworkUtils

/**
 * Each setup step catches and prints its own exceptions. A failure in one step leaves the screen
 * partly configured instead of ending the activity.
 */
class webview : AppCompatActivity() {
    /**
     * Views are looked up lazily on first use, so none of these fields may be read before
     * setContentView runs in onCreate. requireViewById throws if the id is missing from the
     * layout.
     */
    private val webview2 by lazy { requireViewById<WebView>(R.id.webview2) }
    private val toolbar by lazy { requireViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar) }
    private val close_btn by lazy { requireViewById<View>(R.id.close_btn) }
    private val toolbar_prevpage by lazy { requireViewById<View>(R.id.toolbar_prevpage) }
    private val toolbar_nextpage by lazy { requireViewById<View>(R.id.toolbar_nextpage) }
    private val toolbar_backBtn by lazy { requireViewById<View>(R.id.toolbar_backBtn) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val url = intent.extras?.getString("url")
            // getBoolean returns false when the key is absent. The result is null only when the
            // intent carries no extras at all.
            val customNavBar = intent.extras?.getBoolean("customNavBar", false)
            val webBrowser = intent.extras?.getBoolean("webBrowser", false)
            val cookies = intent.extras?.getSerializable("cookies")
            // Must come before setupActionBar and setupViews, because those are the first to touch
            // the lazy view fields.
            setContentView(R.layout.activity_webview)

            setupActionBar()
            setupViews(customNavBar)

            // Set up WebView client
            webview2.webViewClient = object : WebViewClient() {
                // Each certificate error is handed to handleSslError, which decides the outcome
                // through a dialog.
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    handleSslError(view, handler, error)
                }

                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Page start and finish only log the url and change no state.
                    Log.d("Kim", "Page Loading $url")
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    Log.d("Kim", "Page done $url")
                }
            }

            webview2.settings.javaScriptCanOpenWindowsAutomatically = true
            webview2.settings.useWideViewPort = false
            webview2.settings.loadsImagesAutomatically = true
            // This cache mode is provisional: both branches below overwrite it.
            webview2.settings.cacheMode = WebSettings.LOAD_DEFAULT
            webview2.settings.domStorageEnabled = true
            webview2.settings.allowFileAccess = true
            webview2.settings.javaScriptEnabled = true
            webview2.settings.userAgentString = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webview2.settings.offscreenPreRaster = true
            }

            // In browser mode the default cache is kept when online. Otherwise pages get a
            // single-column layout and skip the cache when online. In either mode an offline load
            // falls back to cached content.
            if (webBrowser!!) {
                if (!NetworkUtils.isConnected(this)) {
                    webview2.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                } else {
                    webview2.settings.cacheMode = WebSettings.LOAD_DEFAULT
                }
            } else {
                webview2.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                webview2.settings.cacheMode = if (!NetworkUtils.isConnected(this)) {
                    WebSettings.LOAD_CACHE_ELSE_NETWORK
                } else {
                    WebSettings.LOAD_NO_CACHE
                }
            }

            // Set cookies
            if (cookies is List<*>) {
                // Each element is cast to Cookies. An element of another type throws, and the
                // outer catch then skips the rest of setup, including the page load.
                for (cook in cookies as List<*>) {
                    cook as Cookies
                    if (cook.domain != null && url.toString().contains(cook.domain!!)) {
                        if (cook.path == "/" || url.toString().contains(cook.path!!)) {
                            val cookieManager = CookieManager.getInstance()
                            val name = cook.name
                            val value = cook.value
                            val sameSite = cook.sameSite
                            val secure = cook.secure
                            val expires = cook.expires
                            val maxAge = cook.maxAge

                            cookieManager.acceptCookie()
                            // Builds a cookie string that adds each attribute only when it is
                            // present. For example, name sid, value abc, sameSite Lax, secure
                            // "true" and no expiry give "sid=abc; SameSite=Lax; Secure". secure is
                            // text, so Secure is added only when it reads true, ignoring case.
                            cookieManager.setCookie(url, "$name=$value" +
                                    (sameSite?.let { "; SameSite=$it" } ?: "") +
                                    (expires?.let { "; Expires=$it" } ?: "") +
                                    (if (secure?.toBoolean() == true) "; Secure" else "") +
                                    (maxAge?.let { "; Max-Age=$it" } ?: ""))
                            cookieManager.setAcceptThirdPartyCookies(webview2, true)
                        }
                    }
                }
            }
            // Third-party cookies are enabled for this WebView even when no cookie matched or no
            // list was passed.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview2, true)

            // Registers the WebView with the Mobile Ads SDK before its first load.
            MobileAds.registerWebView(webview2)
            webview2.loadUrl(url.toString())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webview2.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupActionBar() {
        try {
            setSupportActionBar(toolbar)
            // supportActionBar is set by the call just above. The home/up affordance is hidden and
            // the title blanked, so navigation comes only from the custom buttons.
            supportActionBar!!.apply {
                setHomeButtonEnabled(false)
                setDisplayHomeAsUpEnabled(false)
                title = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows either the close/previous/next trio or the single back button, never both. It clears
     * the listeners on hidden views. All visible buttons share one listener that dispatches on
     * view id in onBtnClicked.
     */
    private fun setupViews(customNavBar: Boolean?) {
        try {
            val onClickListener = View.OnClickListener { view -> onBtnClicked(view) }
            if (customNavBar!!) {
                close_btn.visibility = View.VISIBLE
                close_btn.setOnClickListener(onClickListener)

                toolbar_prevpage.visibility = View.VISIBLE
                toolbar_prevpage.setOnClickListener(onClickListener)

                toolbar_nextpage.visibility = View.VISIBLE
                toolbar_nextpage.setOnClickListener(onClickListener)

                toolbar_backBtn.visibility = View.GONE
                toolbar_backBtn.setOnClickListener(null)
            } else {
                close_btn.visibility = View.GONE
                close_btn.setOnClickListener(null)

                toolbar_prevpage.visibility = View.GONE
                toolbar_prevpage.setOnClickListener(null)

                toolbar_nextpage.visibility = View.GONE
                toolbar_nextpage.setOnClickListener(null)

                toolbar_backBtn.visibility = View.VISIBLE
                toolbar_backBtn.setOnClickListener(onClickListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleSslError(view: WebView, handler: SslErrorHandler?, error: SslError) {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.Warning)
            builder.setMessage(R.string.notification_error_ssl_cert_invalid)
            builder.setPositiveButton(R.string.Continue, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    try {
                        handler?.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            // Cancel aborts the failing load, then goes back. That steps back in the WebView
            // history if there is a page to return to, and otherwise closes the activity.
            builder.setNegativeButton(R.string.Cancel, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    try {
                        handler?.cancel()
                        onBackPressed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            val dialog = builder.create()
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Previous and next step through the WebView history only when such a step exists. Close
     * finishes the activity at once, while the back button goes through onBackPressed.
     */
    private fun onBtnClicked(view: View) {
        try {
            when (view.id) {
                R.id.close_btn -> finish()
                R.id.toolbar_prevpage -> {
                    if (webview2 != null && webview2.canGoBack()) {
                        webview2.goBack()
                    }
                }
                R.id.toolbar_nextpage -> {
                    if (webview2 != null && webview2.canGoForward()) {
                        webview2.goForward()
                    }
                }
                R.id.toolbar_backBtn -> onBackPressed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The up arrow behaves exactly like the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Back first rewinds the WebView history by one page. Only when no earlier page is left does
     * the default handling close the activity.
     */
    override fun onBackPressed() {
        if (webview2 != null && webview2.canGoBack()) {
            webview2.goBack()
            return
        }
        super.onBackPressed()
    }

}

/*
 * Runs a web app in a full-screen WebView and reopens it where the user last was. At start it
 * loads the base URL remembered in the PWAPrefs preferences and falls back to the "url" extra when
 * none is stored. Every resource request the page makes is compared against urlList, and a match
 * is written back as the new base URL. Back steps through the WebView history unless the current
 * page is one of those known URLs, in which case the activity handles back normally.
 */
package com.sollario.feedapp

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.sollario.utilities.NetworkUtils

class WebViewPWA : AppCompatActivity() {

    private var urlList = ArrayList<String>()
    private var homeUrl: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Kept as the fallback start address and as the value checkWebUrl compares requests
            // against.
            homeUrl = if (intent.extras != null) intent.extras?.getString("url") else null

            // Null without extras, which the check below treats as false.
            val webBrowser = if (intent.extras != null) intent.extras?.getBoolean("webBrowser", false) else null

            urlList = ArrayList()

            setContentView(R.layout.activity_webview_noactionbar)

            // The client only observes requests; every request is still loaded by the default
            // WebViewClient handling.
            findViewById<WebView>(R.id.webview2).webViewClient = object : WebViewClient() {

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                    try {
                        val url = request?.url
                        checkWebUrl(url.toString())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    return super.shouldInterceptRequest(view, request)
                }

                override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                    try {
                        // On newer versions the request overload above already checks each URL, so
                        // this limit keeps a URL from being checked twice.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            checkWebUrl(url)
                        }
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                    return super.shouldInterceptRequest(view, url)
                }
            }

            findViewById<WebView>(R.id.webview2).webChromeClient = object : WebChromeClient() {}
            findViewById<WebView>(R.id.webview2).settings.javaScriptCanOpenWindowsAutomatically = true
            findViewById<WebView>(R.id.webview2).settings.useWideViewPort = false
            findViewById<WebView>(R.id.webview2).settings.loadsImagesAutomatically = true
            findViewById<WebView>(R.id.webview2).settings.domStorageEnabled = true
            findViewById<WebView>(R.id.webview2).settings.allowFileAccess = true
            findViewById<WebView>(R.id.webview2).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webview2).settings.userAgentString = "Mozilla/5.0 (X11; CrOS x86_64 13310.93.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.133 Safari/537.36"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                findViewById<WebView>(R.id.webview2).settings.offscreenPreRaster = true
            }
            if (webBrowser == true) {
                // Online loads follow normal cache rules; offline, cached copies are used even
                // when stale, so a previously visited app can still open.
                val cacheMode: Int = if (NetworkUtils.isConnected(this)) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
                findViewById<WebView>(R.id.webview2).settings.setCacheMode(cacheMode)
            } else {
                val cacheMode: Int = if (NetworkUtils.isConnected(this)) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
                findViewById<WebView>(R.id.webview2).settings.setCacheMode(cacheMode)
            }
            // A stored base URL takes priority over the address passed in the intent.
            var url = getPWABaseUrl()
            if (TextUtils.isEmpty(url)) {
                url = homeUrl.toString()
            }
            if (url != null) {
                findViewById<WebView>(R.id.webview2).loadUrl(url)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById<WebView>(R.id.webview2).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun checkWebUrl(url: String?) {
        try {
            // Only a case-insensitive match against urlList is saved; all other URLs leave the
            // stored value unchanged.
            if(isKnownUrl(url)) {
                setPWABaseUrl(url)
            } else if (url == homeUrl) {
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns false for a null or empty URL, for an empty list, and when the comparison throws.
     */
    fun isKnownUrl(url: String?): Boolean{
        try{
            if(!TextUtils.isEmpty(url) && urlList.size > 0) {
                for (knownUrl in urlList) {
                    if (url.equals(knownUrl, true)) {
                        return true
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    fun setPWABaseUrl(url: String?) {
        try {
            val sharedPreferences = getSharedPreferences("PWAPrefs", MODE_PRIVATE)
            // An empty URL clears the whole PWAPrefs file, so the next start falls back to the
            // intent URL.
            if (TextUtils.isEmpty(url)) {
                sharedPreferences.edit().clear().commit()
            } else {
                // commit writes synchronously, so a following getPWABaseUrl in this process sees
                // the new value.
                sharedPreferences.edit().putString("pwaBaseUrl", url).commit()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getPWABaseUrl(): String? {
        val sharedPreferences = getSharedPreferences("PWAPrefs", MODE_PRIVATE)
        // Returns null when nothing has been stored.
        return sharedPreferences.getString("pwaBaseUrl", null)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        try {
            // History is walked back only from pages that are not known URLs; from a known URL, or
            // with no history, the default back behaviour runs.
            if (findViewById<WebView>(R.id.webview2) != null && findViewById<WebView>(R.id.webview2).canGoBack()) {
                val url = findViewById<WebView>(R.id.webview2).url
                if (!TextUtils.isEmpty(url) && !isKnownUrl(url)) {
                    findViewById<WebView>(R.id.webview2).goBack()
                    return
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        super.onBackPressed()
    }

}

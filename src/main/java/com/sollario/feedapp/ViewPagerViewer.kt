/*
 * Shows the first article of a JSON array, passed as the "articles" string in the creation map, as
 * HTML in a WebView that serves as the platform view. The constructor binds the
 * "PageViewController" channel, loads the content and then applies the WebView settings. All of
 * this sits in one try block, so an article that fails to parse also skips every setting.
 */
package com.sollario.feedapp

import android.content.Context
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.json.JSONArray

class ViewPagerViewer(context: Context, messenger : BinaryMessenger, id: Int, o: Any?, view:View) : PlatformView, MethodChannel.MethodCallHandler {

    private val webview: WebView
    companion object {
        /**
         * Shared by all instances; each new viewer rebinds it to a fresh channel under the same
         * name, so calls reach the latest viewer.
         */
        lateinit var channel: MethodChannel
    }

    init {
         webview = WebView(context)

        channel = MethodChannel(messenger,"PageViewController")
        channel.setMethodCallHandler(this)

        try {
            // Anything other than a map with a string "articles" entry loads no content, but the
            // settings below still apply.
            if (o is Map<*, *>) {
                val articles = o["articles"]
                if (articles is String) {
                    // Only element 0 is shown: for ["<p>A</p>","<p>B</p>"] the WebView gets
                    // "<p>A</p>". An empty array or invalid JSON throws, and the settings below
                    // are skipped.
                    val article = JSONArray(articles).get(0).toString()
                    // Relative links in the article resolve against the app's resources through
                    // this base URL.
                    webview.loadDataWithBaseURL(
                            "file:///android_res/",
                            article,
                            "text/html",
                            "utf-8",
                            null
                    )                }
            }
            webview.settings.javaScriptCanOpenWindowsAutomatically = true

            webview.settings.useWideViewPort = false
            webview.settings.loadsImagesAutomatically = true
            webview.settings.domStorageEnabled = true
            webview.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webview.settings.allowFileAccess = false
            webview.settings.allowFileAccessFromFileURLs = false
            webview.settings.allowUniversalAccessFromFileURLs = false
            webview.settings.javaScriptEnabled = true

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webview.settings.setOffscreenPreRaster(true)
            }

            webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            // API 19 and up draws the WebView on a hardware layer; older versions use a software
            // layer.
            if (Build.VERSION.SDK_INT >= 19) {
                webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }

        }
        catch (ex:Exception) {
            ex.printStackTrace()
        }


    }

    override fun getView(): View {
        return webview
    }

    override fun dispose() {
        return
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
    }
}

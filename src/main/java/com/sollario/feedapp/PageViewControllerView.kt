package com.sollario.feedapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.WebView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.sollario.feedapp.models.WebViewData
import com.sollario.feedapp.models.WebViewPage
import com.sollario.feedapp.utils.Utils

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import org.json.JSONObject

internal class PageViewControllerView internal constructor(context: Context, messenger: BinaryMessenger, id: Int, o: Any?) : PlatformView, MethodChannel.MethodCallHandler {
    private val viewpager : ViewPager = ViewPager(context)
    lateinit var webViewData: WebViewData
    var webViewPages: ArrayList<WebViewPage> = arrayListOf()
    var userToken = ""

    private val myPagerAdapter = MyPagerAdapter()

/**
 * This field tracks the selected page. prev and next step from it, and both the start index and
 * onPageSelected keep it current.
 */
var index = 0

    init {
        // A setup exception, such as a missing webViewData string leaving the lateinit property
        // unset, is printed and skips every later step.
        try{
        myPagerAdapter.setHandlerInterface(object : UrlHandler{
            override fun loadUrl(url: String, index : Int) {
                var urlCopy = url
                // Links to this host over https get the user token appended as a query parameter, e.g.
                // ".../a" becomes ".../a?token=abc", ".../a?b=c" becomes ".../a?b=c&token=abc".
                val parsedUri = Uri.parse(urlCopy)
                if(parsedUri.scheme == "https" && parsedUri.host == "my.publisher.example"){
                    urlCopy = Utils.appendQueryParamToUrl(urlCopy, hashMapOf("token" to userToken))
                }
                if(urlCopy.startsWith("app://")){
                    when (urlCopy.replace("app://", "")){
                        "login"     ->    PageViewControllerPlugin.channel?.invokeMethod ("showLogin", index)
                        "subscribe" ->    PageViewControllerPlugin.channel?.invokeMethod ("showSubscribe", index)
                        "gallery"   ->    PageViewControllerPlugin.channel?.invokeMethod ("galleryRequested", index)
                    }
                }else{
                    val intent = Intent(context, webview::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("url", urlCopy)
                    ContextCompat.startActivity(context, intent, null)
                }

            }

        })
            Log.d("myTag", viewpager.currentItem.toString())
        if(o is Map<*, *> ){

            val temp = o["webViewData"]
            if(temp is String) {

                webViewData =  Gson().fromJson(JSONObject(temp).toString(), WebViewData::class.java)
            }
            userToken = webViewData.webViewProperties.userToken
            myPagerAdapter.setFontsData(webViewData.webViewProperties.fontsData)
            myPagerAdapter.setTextSizeMultipler(webViewData.webViewProperties.textSizeMultiplier)
            myPagerAdapter.setStartMeteringCount(webViewData.webViewProperties.meteringStartCount)
            myPagerAdapter.setMaxMeteringPages(webViewData.webViewProperties.meteringMaxCount)
            myPagerAdapter.setLoginState(webViewData.webViewProperties.loginState)
            myPagerAdapter.setWebViewPages(webViewData.webViewPages)

            viewpager.adapter = myPagerAdapter
            // One page is kept on each side of the current page, so at most three pages stay
            // loaded.
            viewpager.offscreenPageLimit = 1

            val string = o["index"]
            // The index arrives as a decimal string, and a non-numeric value throws into the outer
            // catch. The listener is attached after currentItem is set, so the explicit
            // checkMetering call counts the start page.
            if(string is String){
                index = string.toInt()
                myPagerAdapter.setStartIndex(index)
                viewpager.currentItem = index
                myPagerAdapter.notifyDataSetChanged()

                checkMetering(string.toInt())

            }
        }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            // Metering and pageIndex run before index is updated, so during those calls index
            // still holds the previous page.
            override fun onPageSelected(i: Int) {
                val map = HashMap<String, Any>()
                map["index"] = i
                checkMetering(i)
                PageViewControllerPlugin.channel?.invokeMethod("pageIndex", map)
                index = i

            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })

        // Each new view recreates this channel and sets itself as the handler, so commands reach
        // the most recently created view.
        channel  = MethodChannel(messenger, "PageViewController")
        channel.setMethodCallHandler(this)
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    override fun getView(): View {
        return viewpager
    }

    override fun dispose() {
    }

    /**
     * A view of page i counts only for logged-out users on pages marked metered:
     * startMeteringCount rises by one and incrementMetering is sent. An index out of range, e.g. 5
     * with 3 pages, throws and counts nothing.
     */
    fun checkMetering(i : Int){
        try {
            if (myPagerAdapter.loginState == "loggedout") {
                if (myPagerAdapter.webViewPages[i].accessLevel == "metered") {
                    myPagerAdapter.startMeteringCount = myPagerAdapter.startMeteringCount + 1
                    PageViewControllerPlugin.channel?.invokeMethod("incrementMetering", true)
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }


    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        try {
            when (methodCall.method) {
                "loadUrl" -> {
                    loadUrl(methodCall, result)
                }
                "last"-> {
                    viewpager.currentItem = myPagerAdapter.webViewPages.size-1
                    result.success(null)
                }
                "first"-> {
                    viewpager.currentItem = 0
                    result.success(null)
                }
                "prev"-> {
                    // prev and next move one page from index and do nothing at either end; the
                    // reply is success in every case.
                    if (index > 0) {
                        viewpager.currentItem = index - 1
                    }
                    result.success(null)
                }
                "next"-> {
                    if (index < myPagerAdapter.webViewPages.size-1) {
                        viewpager.currentItem = index + 1
                    }
                    result.success(null)
                }
                "updateTextSize" -> {
                    updateTextSize(methodCall)
                    result.success(null)
                }
                else -> {
                    result.notImplemented()
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    private fun loadUrl(methodCall: MethodCall, result: MethodChannel.Result) {
        val url : String = methodCall.arguments as String
              result.success(null)
    }

    private fun updateTextSize(methodCall: MethodCall){
        try {
            // textSize may arrive as any type. It is converted to a string and parsed as a Float,
            // so a null argument becomes "null", fails to parse and is printed.
            val textSize = methodCall.argument<Any>("textSize").toString()
            myPagerAdapter.setTextSizeMultipler(textSize.toFloat())
            val size: Int = myPagerAdapter.containers.size()
            // The multiplier is stored on the adapter, then multiplyFontSize runs with the same
            // value on each WebView held in containers; the script result is ignored.
            for (i in 0 until size) {
                val publicationWebView: Any =
                    myPagerAdapter.containers.get(myPagerAdapter.containers.keyAt(i))
                (publicationWebView as WebView)?.evaluateJavascript("multiplyFontSize($textSize)")
                { value: String? -> }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    companion object {
        lateinit var channel : MethodChannel
    }

}

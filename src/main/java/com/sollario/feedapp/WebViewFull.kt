/*
 * Shows a swipeable series of article pages built by MyPagerAdapter and supplies the views and
 * hooks that WebViewBaseActivity asks for. In onCreate, when webViewData is present,
 * setupViewPager copies the pages and reading properties into the adapter, installs a link handler
 * and a scroll listener, and moves to currentSelectedIndex. Every page change, whether from a
 * swipe, the back and forward controls or the page browser, ends in onCurrentSelectedIndexChanged.
 * That method reports a logEvent over ArticleSDKLauncher.channel and stops media in the loaded
 * pages. Text size changes and metering checks read and update state kept on the adapter, and
 * onActivityResult passes file chooser results back to the adapter's pending callback.
 */
package com.sollario.feedapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.sollario.feedapp.custom_views.TextToSpeechView
import com.sollario.feedapp.utils.Utils
import com.sollario.reader_sdk.util.PSLanguageTranslations

import java.io.Serializable

class WebViewFull : WebViewBaseActivity() {
    /**
     * Created in setupViewPager and used after that as the holder of reading state: text
     * multiplier, login state and metering counters that later methods read and update.
     */
    private lateinit var myPagerAdapter: MyPagerAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view_full
    }

    override val targetToolbar: Toolbar
        get() = findViewById(R.id.toolbar2)

    override val targetToolbarShadow: ImageView
        get() = findViewById(R.id.toolbar_shadow)

    override fun getPageControl() : View {
        return findViewById<ConstraintLayout>(R.id.page_control)
    }

    /**
     * The next, previous and text views are looked up inside the page_control container, so their
     * ids only need to be unique within it.
     */
    override fun getPageControlNext(): TextView {
        return findViewById<ConstraintLayout>(R.id.page_control).findViewById<AppCompatTextView>(R.id.next_button)
    }

    override fun getPageControlPrevious(): TextView {
        return findViewById<ConstraintLayout>(R.id.page_control).findViewById<AppCompatTextView>(R.id.previous_button)
    }

    override fun getPageControlText(): TextView {
        return findViewById<ConstraintLayout>(R.id.page_control).findViewById(R.id.bottombar_text)
    }

    override fun getTextToSpeechImageView(): ImageView {
        return findViewById(R.id.textToSpeech)
    }
    override fun getTextToSpeechView() : TextToSpeechView {
        return findViewById(R.id.textToSpeechView)
    }

    /**
     * The cast requires the pager's parent to be a RelativeLayout. Setting the bottom margin to
     * zero lets the pages use the space that would otherwise sit under a page browser.
     */
    override fun pageBrowserNotConfigured() {
        var viewpager = findViewById<ViewPager>(R.id.viewpager)

        var lp : RelativeLayout.LayoutParams = viewpager.layoutParams as RelativeLayout.LayoutParams
        lp.bottomMargin = 0
    }

    override val seekbar: CustomSeekBar
        get() = findViewById(R.id.seekBar)

    override val backButtonView: ImageView
        get() = findViewById(R.id.back)

    override val shareButtonView: ImageView
        get() = findViewById(R.id.share)

    override val bookmarkButtonView: ImageView
        get() = findViewById(R.id.bookmark)

    override val textSizeButtonView: ImageView
        get() = findViewById(R.id.textsize)

    override val ttsContainer: ViewGroup
        get() = findViewById<LinearLayout>(R.id.view_textsize)


    override val saveButton: TextView
        get() = findViewById(R.id.btnsave)

    /**
     * Each translated string replaces the layout's default text only when it is non-empty. A null
     * instance leaves every default in place.
     */
    override fun setupLanguageTranslations() {
        val translations = PSLanguageTranslations.getInstance()
        if (translations != null) {
            if (!TextUtils.isEmpty(translations.textSizeTitle)) {
                findViewById<TextView>(R.id.textView1).text = translations.textSizeTitle
            }
            if (!TextUtils.isEmpty(translations.textSizeDesc)) {
                findViewById<TextView>(R.id.txtdesc1).text = translations.textSizeDesc
            }
            if (!TextUtils.isEmpty(translations.save)) {
                findViewById<TextView>(R.id.btnsave).text = translations.save
            }
            if (!TextUtils.isEmpty(translations.next)) {
                findViewById<AppCompatTextView>(R.id.next_button).text = translations.next
            }
            if (!TextUtils.isEmpty(translations.previous)) {
                findViewById<AppCompatTextView>(R.id.previous_button).text = translations.previous
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        try {

            // Without webViewData no adapter is set, and the pager stays empty.
            if (webViewData != null) {

                setupViewPager()

                // For a nonzero index, the setCurrentItem call in setupViewPager fires
                // onPageSelected, which announces the page. Selecting item 0 on a new pager is no
                // change, so the first page is announced here instead.
                if (currentSelectedIndex == 0) {
                    onCurrentSelectedIndexChanged(currentSelectedIndex, 0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 with a pending file callback is handled here. Every other result
        // goes to the base class.
        if (requestCode != 1 || myPagerAdapter!!.mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                // The code must also match the adapter's INPUT_FILE_REQUEST_CODE. Otherwise
                // results stays null.
                if (requestCode == myPagerAdapter!!.INPUT_FILE_REQUEST_CODE && myPagerAdapter!!.mFilePathCallback != null) {
                    // When no intent data comes back, the path the adapter stored in mPhotoPath is
                    // taken as the chosen file, if there is one.
                    if (data == null) {
                        if (myPagerAdapter!!.mPhotoPath != null) {
                            results = arrayOf(Uri.parse(myPagerAdapter!!.mPhotoPath ?: ""))
                        }
                    } else {
                        val dataString = data.dataString
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    }
                }
            }
            // The callback is always answered, with null when the result is cancelled or
            // unmatched, and then cleared so a later chooser can register its own.
            myPagerAdapter!!.mFilePathCallback?.onReceiveValue(results)
            myPagerAdapter!!.mFilePathCallback = null
            return
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * All properties are copied before the adapter is attached to the pager, so pages are built
     * with the login, metering, font and text size settings already in place.
     */
    private fun setupViewPager() {
        try {
            myPagerAdapter = MyPagerAdapter()

            myPagerAdapter!!.webViewPages = webViewData.webViewPages
            myPagerAdapter!!.loginState = webViewData.webViewProperties.loginState
            myPagerAdapter!!.canAccessEditionWithPurchases = webViewData.webViewProperties.canAccessEditionWithPurchases
            myPagerAdapter!!.fontsData = webViewData.webViewProperties.fontsData
            myPagerAdapter!!.maxMeteringPages = webViewData.webViewProperties.meteringMaxCount
            myPagerAdapter!!.startMeteringCount = webViewData.webViewProperties.meteringStartCount
            myPagerAdapter!!.textSizeMultipler = webViewData.webViewProperties.textSizeMultiplier
            myPagerAdapter!!.meterFreeArticles = webViewData.webViewProperties.meterFreeArticles
            myPagerAdapter!!.jumpToLoginOnMeteringExceded =
                webViewData.webViewProperties.jumpToLoginOnMeteringExceded
            myPagerAdapter!!.disableLaunchWithFilePath =
                webViewData.webViewProperties.disableLaunchWithFilePath
            myPagerAdapter!!.entitlements = webViewData.webViewProperties.entitlements
            myPagerAdapter!!.commenting = webViewData.webViewProperties.commenting
            myPagerAdapter!!.baseUrl = webViewData.webViewProperties.articleBaseUrl
            myPagerAdapter!!.userToken = webViewData.webViewProperties.userToken

            myPagerAdapter!!.activity = this

            myPagerAdapter!!.setHandlerInterface(object : UrlHandler {
                override fun loadUrl(url: String, pageIndex: Int) {
                    // Links that contain that host fragment, and mailto: links, go to the system
                    // through ACTION_VIEW and are not reported to the channel.
                    if (url.contains("g.doubleclick.net") || url.startsWith("mailto:")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return
                    }

                    // failsafe
                    if (url.startsWith("file://trinitymedia.ai")) {
                        Log.w(TAG, "Strange URL detected: $url")
                        return
                    }

                    val parsedUrl = Uri.parse(url)
                    // The token is added only when the prefix, the https scheme and the exact host
                    // all match. A URL that starts with the prefix but continues the host, as in
                    // account.portal.example.net, has a different host and is passed on unchanged.
                    val hyperlink = if (url.startsWith("https://account.portal.example") &&
                        parsedUrl.scheme == "https" &&
                        parsedUrl.host == "account.portal.example") {
                        Utils.appendQueryParamToUrl(url, hashMapOf("token" to webViewData.webViewProperties.userToken))
                    } else {
                        url
                    }

                    // Data object to pass through
                    val data = hashMapOf<String, Any>()
                    data["hyperlink"] = hyperlink
                    data["index"] = pageIndex

                    ArticleSDKLauncher.channel?.invokeMethod("hyperlinkClicked", data)

                    if (hyperlink.startsWith("app://")) {
                        val item = hyperlink.replace("app://", "")

                        when (item) {
                            "subscribe" -> {
                                ArticleSDKLauncher.channel?.invokeMethod("showSubscribe", pageIndex)
                                // The host is told to show the subscribe screen, and the reader
                                // then closes.
                                finish()
                            }
                            "login" -> {
                                ArticleSDKLauncher.channel?.invokeMethod("showLogin", pageIndex)
                                finish()
                            }
                            "gallery" -> {
                                launchGallery(webViewData.webViewPages[pageIndex])
                            }
                        }

                    } else {
                        // The external query parameters are appended only when the map is non-null
                        // and non-empty. The link and the cookies then open in the webview
                        // activity.
                        val link = if (webViewData.externalQueryParam != null && webViewData.externalQueryParam.isNotEmpty()) {
                            Utils.appendQueryParamToUrl(hyperlink, webViewData.externalQueryParam)
                        } else { hyperlink }
                        val intent = Intent(applicationContext, webview::class.java)
                        // The activity is started from the application context and not from this
                        // activity, so the new-task flag is needed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("url", link)
                        intent.putExtra("cookies", webViewData.webViewProperties.cookies as Serializable)
                        ContextCompat.startActivity(
                            applicationContext,
                            intent,
                            null
                        )
                    }
                }
            })

            findViewById<ViewPager>(R.id.viewpager).adapter = myPagerAdapter

            // Only page selection is acted on. It routes swipes into the shared index change
            // handling.
            findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    onCurrentSelectedIndexChanged(position, 0)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            Utils.dpToPx(findViewById<ViewPager>(R.id.viewpager).context, 74f)

            myPagerAdapter!!.setWebViewScrollChangeListener(object: MyPagerAdapter.WebViewScrollChangeListener {
                override fun onScrollChange(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    // Bar animations are skipped while one is already running, while the nav bar
                    // is locked, or when there is no vertical movement.
                    if (isAnimatingAppBars || isLockedNavbar || oldScrollY == scrollY) { return }
                    // The flag is set before animating. The only follow-up posted here is
                    // scrollListener, after 1000 ms.
                    isAnimatingAppBars = true

                    // Scrolling up shows the bars and scrolling down hides them; equal positions
                    // change nothing and leave the flag untouched.
                    if (oldScrollY > scrollY) {
                        // For example, oldScrollY 300 and scrollY 250 is an upward scroll, so the
                        // bars are shown.
                        showNavBar()
                        mHandler.postDelayed(scrollListener, 1000)
                    }
                    else if (oldScrollY < scrollY) {
                        hideNavBar(true, true)
                        mHandler.postDelayed(scrollListener, 1000)
                    }
                }

                override fun onOverScroll(scrollX: Int,
                                          scrollY: Int,
                                          clampedX: Boolean,
                                          clampedY: Boolean) {
                    // Overscrolling at the very top shows the bars whatever the animation or lock
                    // flags say.
                    if (scrollY == 0) {
                        showNavBar()
                    }
                }

            })

            // startIndex is set before the pager moves to that item.
            myPagerAdapter!!.startIndex = currentSelectedIndex

            //set start index
            findViewById<ViewPager>(R.id.viewpager).setCurrentItem(currentSelectedIndex)

            updateItemActions(currentSelectedIndex)
            updatePageControl()

            myPagerAdapter!!.notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun clickedBacked() {
        // Back and forward move one page from the pager's current item. ViewPager clamps the
        // index, so going back from page 0 stays on page 0.
        setViewPagerIndex(findViewById<ViewPager>(R.id.viewpager).currentItem - 1);
    }

    override fun clickedForward() {
        setViewPagerIndex(findViewById<ViewPager>(R.id.viewpager).currentItem + 1);
    }

    /**
     * A page chosen in the page browser moves the pager there with animation. The resulting page
     * change then comes through the listener.
     */
    override fun clickPageBrowserItem(pageIndex: Int) {
        setViewPagerIndex(pageIndex)
    }

    override fun onCurrentSelectedIndexChanged(newOption: Int, oldOption: Int) {
        // The base class handles the change first. Then the logEvent reports currentSelectedIndex
        // as a string, and media in the loaded pages is stopped.
        super.onCurrentSelectedIndexChanged(newOption, oldOption);

        try {
            ArticleSDKLauncher.channel?.invokeMethod(
                "logEvent",
                currentSelectedIndex.toString()
            )
            stopMedia()
        } catch (e: java.lang.Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from the pager are printed so that a failed move leaves the reader open.
     */
    private fun setViewPagerIndex(pageIndex: Int) {
        try
        {
            findViewById<ViewPager>(R.id.viewpager).setCurrentItem(pageIndex, true)
        }
        catch (e: java.lang.Exception) {
            e.printStackTrace();
        }
    }

    override fun updateTextSize(multiplier: Float, index: Int) {

        try {
            // The multiplier is stored on the adapter so that pages created later use it, and is
            // then applied to each page already loaded.
            myPagerAdapter!!.textSizeMultipler = multiplier

            // containers is read by position. keyAt maps each position to its key, and that key
            // fetches the page's web view.
            for (i in -0..myPagerAdapter!!.containers.size()) {
                try {
                    val webView = myPagerAdapter!!.containers[myPagerAdapter!!.containers
                        .keyAt(i)]
                    webView.evaluateJavascript(
                        "multiplyFontSize(" + multiplier + ")"
                    ) { }
                } catch (e: Exception) {
                }
            }

            // The host receives the chosen size index, not the multiplier.
            ArticleSDKLauncher.channel?.invokeMethod("updateFontSize", index)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls the page script's stopMedia in every loaded web view, using the same keyed walk and
     * the same swallowing of per-page failures as updateTextSize.
     */
    private fun stopMedia() {
        try {
            for (i in -0..myPagerAdapter!!.containers.size()) {
                try {
                    val webView = myPagerAdapter!!.containers[myPagerAdapter!!.containers
                        .keyAt(i)]
                    webView.evaluateJavascript(
                        "stopMedia()"
                    ) { }
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun checkMetering(pageIndex: Int, meterValue: Int) {
        try {
            // Readers who can access the edition through purchases are never metered.
            if (myPagerAdapter!!.canAccessEditionWithPurchases) {
                return
            }

            if (::myPagerAdapter.isInitialized) {
                // Only logged-out readers are metered. Because && binds tighter than ||, a page
                // counts when it is metered, or when it is free and meterFreeArticles is set.
                if (myPagerAdapter!!.loginState == "loggedout") {
                    if (myPagerAdapter!!.webViewPages[pageIndex].accessLevel == "metered" ||
                        myPagerAdapter!!.meterFreeArticles &&
                        myPagerAdapter!!.webViewPages[pageIndex].accessLevel == "free") {
                        // For example, startMeteringCount 5, maxMeteringPages 3 and meterValue 2
                        // gives 5 >= 5. The host is asked to show login and the reader closes, but
                        // only when jumpToLoginOnMeteringExceded is set.
                        if (myPagerAdapter!!.jumpToLoginOnMeteringExceded
                            && myPagerAdapter!!.startMeteringCount >= myPagerAdapter!!.maxMeteringPages + meterValue) {
                            ArticleSDKLauncher.channel?.invokeMethod(
                                "showLogin",
                                pageIndex
                            )
                            finish()
                        } else {
                            //increment start pages metered counter
                            myPagerAdapter!!.startMeteringCount = myPagerAdapter!!.startMeteringCount + 1
                            ArticleSDKLauncher.channel?.invokeMethod(
                                "incrementMetering",
                                true
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Used as the log tag for the warning on rejected URLs.
         */
        private val TAG = WebViewFull::class.simpleName
    }
}

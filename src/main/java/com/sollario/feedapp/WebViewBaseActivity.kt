/*
 * Base activity for the article screens. onCreate loads WebViewData from the JSON string kept in
 * ExtendedDataHolder, then wires the toolbar, the text-size panel, the text-to-speech panel and
 * the page control, whose views and reactions the subclass supplies through abstract members. If
 * the data is missing or fails to parse, webViewData stays uninitialised, and most parts check
 * isInitialized or catch the failure. Page changes reported through onCurrentSelectedIndexChanged
 * keep currentSelectedIndex, the share button, the page counter and metering in step.
 */
package com.sollario.feedapp

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.sollario.feedapp.custom_views.TextToSpeechView
import com.sollario.feedapp.gallery.GalleryActivity
import com.sollario.feedapp.models.WebViewData
import com.sollario.feedapp.models.WebViewPage
import com.sollario.feedapp.pageBrowser.PageBrowserFragment
import com.sollario.feedapp.utils.Utils

/**
 * The article screen that WebViewFull and WebViewFullSimple extend. It reads the articles that
 * ArticleSDKLauncher left in ExtendedDataHolder under "data" and runs the toolbar, the page control,
 * the text size and text-to-speech panels, the page browser, metering on each page change and the
 * gallery; the subclass shows the pages.
 */
abstract class WebViewBaseActivity : AppCompatActivity() {

    /**
     * lateinit and left unset when onCreate finds no usable JSON, so any code touching it must
     * check ::webViewData.isInitialized or tolerate the exception.
     */
    lateinit var webViewData: WebViewData
    /**
     * Starts at the startIndex from the properties, then follows onCurrentSelectedIndexChanged;
     * the share button and the text-to-speech calls read it.
     */
    var currentSelectedIndex = 0

    /** Keeps the page control shown, with or without a page browser, while the pages scroll. */
    var alwaysShowBottomToolbar = false
    var isAnimatingAppBars = false

    /** Set while a panel is open, so scrolling leaves the bars alone. */
    var isLockedNavbar = false
    /**
     * Bound to the main looper, so a Runnable such as scrollListener posted here runs on the UI
     * thread; running scrollListener clears isAnimatingAppBars.
     */
    val mHandler = Handler(Looper.getMainLooper())
    val scrollListener = Runnable { isAnimatingAppBars = false }

    /**
     * Several of these members are used by the setup calls in onCreate, so they must be usable
     * right after setContentView(getLayoutId()).
     */
    abstract fun getLayoutId(): Int
    abstract val targetToolbar: Toolbar
    abstract val targetToolbarShadow: ImageView
    abstract fun getPageControl(): View
    abstract fun getPageControlNext(): TextView
    abstract fun getPageControlPrevious(): TextView
    abstract fun getPageControlText(): TextView
    abstract fun getTextToSpeechImageView(): ImageView
    abstract fun getTextToSpeechView(): TextToSpeechView
    abstract val seekbar: CustomSeekBar
    abstract val backButtonView: ImageView
    abstract val shareButtonView: ImageView
    abstract val bookmarkButtonView: ImageView
    abstract val textSizeButtonView: ImageView
    abstract val ttsContainer: ViewGroup
    abstract val saveButton: TextView

    /**
     * pageBrowserNotConfigured is called from setupPageControl when there is no page browser;
     * checkMetering gets each new index together with the source passed to
     * onCurrentSelectedIndexChanged.
     */
    abstract fun pageBrowserNotConfigured()
    abstract fun setupLanguageTranslations()
    abstract fun clickedBacked()
    abstract fun clickedForward()
    abstract fun clickPageBrowserItem(pageIndex: Int)
    abstract fun updateTextSize(multiplier: Float, index: Int)
    abstract fun checkMetering(pageIndex: Int, meterValue: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be in place before the setup calls below reach its views.
        setContentView(getLayoutId())
        try {
            // Expects a Map whose value under WebViewData.tag is a JSON String; any other shape
            // leaves webViewData unset without an error.
            val data = ExtendedDataHolder.getInstance().getExtra("data") as? Map<*, *>
            val json = data?.get(WebViewData.tag)
            if (json is String) {
                // Malformed JSON makes Gson throw into the catch, which also leaves webViewData
                // unset and the index at 0.
                webViewData = Gson().fromJson(json, WebViewData::class.java)
                currentSelectedIndex = webViewData.webViewProperties.startIndex
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // These calls run after the data load so that they can read webViewData when it parsed.
        setupToolbar()
        setupTextSizeDialog()
        setupTextToSpeech()
        setupPageControl()
        setupLanguageTranslations()
    }

    open fun setupToolbar() {
        backButtonView.setOnClickListener { finish() }
        // Articles have no bookmarks.
        bookmarkButtonView.visibility = View.GONE
        shareButtonView.setOnClickListener {
            // Checked when tapped, since the data may never have loaded.
            if (!::webViewData.isInitialized) return@setOnClickListener
            // Shares only the current page's shareLink, as plain text, through the system chooser.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, webViewData.webViewPages[currentSelectedIndex].shareLink)
            startActivity(Intent.createChooser(send, null))
        }
        textSizeButtonView.setOnClickListener { toggleTextSizePanel(ttsContainer) }
        getTextToSpeechImageView().setOnClickListener {
            val textToSpeechView = getTextToSpeechView()
            textToSpeechView.visibility = if (textToSpeechView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            isLockedNavbar = textToSpeechView.visibility == View.VISIBLE
        }
        // The click listeners above are set in any case; only the colouring below needs the data.
        if (!::webViewData.isInitialized) {
            return
        }
        try {
            val properties = webViewData.webViewProperties
            // Each colour is applied only when one is given; if a conversion throws, the catch
            // skips the rest of the colouring.
            if (!TextUtils.isEmpty(properties.toolbarColor)) {
                targetToolbar.setBackgroundColor(Utils.getColorFromHexString(properties.toolbarColor))
            }
            if (!TextUtils.isEmpty(properties.toolbarIconColor)) {
                val iconColor = Utils.getColorFromHexString(properties.toolbarIconColor)
                // The bookmark icon is left out because it is hidden above.
                for (icon in listOf(backButtonView, shareButtonView, textSizeButtonView, getTextToSpeechImageView())) {
                    icon.setColorFilter(iconColor)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The slider picks one of TEXT_SIZES; its position is what Dart keeps. */
    open fun setupTextSizeDialog() {
        ttsContainer.visibility = View.GONE
        // With five sizes the slider runs from 0 to 4, one step per entry of TEXT_SIZES.
        seekbar.max = TEXT_SIZES.size - 1
        if (::webViewData.isInitialized) {
            // Takes the first size at or above the stored multiplier: 1.1 gives index 2 (1.2), 1.0
            // gives 1, 0.5 gives 0, and anything above 1.6 falls back to the last index.
            seekbar.progress = TEXT_SIZES.indexOfFirst { it >= webViewData.webViewProperties.textSizeMultiplier }
                .let { if (it < 0) TEXT_SIZES.size - 1 else it }
        }
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The progress above is set before this listener exists, so opening the screen
                // does not call updateTextSize; any later change, by the user or by code, does.
                updateTextSize(TEXT_SIZES[progress], progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Save only closes the panel, because the size was already applied while sliding.
        saveButton.setOnClickListener { toggleTextSizePanel(ttsContainer) }
    }

    /** Dart reads the article aloud; the panel tells it what the reader asks for. */
    private fun setupTextToSpeech() {
        // Every call goes through TextToSpeechSDKLauncher.channel and is silently dropped while it
        // is null.
        val textToSpeechView = getTextToSpeechView()
        textToSpeechView.visibility = View.GONE
        textToSpeechView.setTextToSpeechCallback(object : TextToSpeechView.ITextToSpeechCallback {
            override fun togglePlayback(isStartPlaying: Boolean) {
                TextToSpeechSDKLauncher.channel?.invokeMethod("togglePlayback", isStartPlaying)
            }

            override fun onClose() {
                textToSpeechView.visibility = View.GONE
                isLockedNavbar = false
                // onClose and onBookmarkClicked both send the page index that is current when they
                // are called.
                TextToSpeechSDKLauncher.channel?.invokeMethod("onClose", currentSelectedIndex)
            }

            override fun onBookmarkClicked() {
                TextToSpeechSDKLauncher.channel?.invokeMethod("onBookmarkClicked", currentSelectedIndex)
            }

            override fun onSeekBarChanged(position: Int) {
                TextToSpeechSDKLauncher.channel?.invokeMethod("onSeekBarChanged", position)
            }
        })
    }

    private fun setupPageControl() {
        getPageControlPrevious().setOnClickListener { clickedBacked() }
        getPageControlNext().setOnClickListener { clickedForward() }
        // Without data, or with hasPageBrowser false, tapping the counter does nothing and the
        // control is hidden unless alwaysShowBottomToolbar was already true when onCreate ran.
        if (::webViewData.isInitialized && webViewData.webViewProperties.hasPageBrowser) {
            getPageControlText().setOnClickListener { showPageBrowser() }
        } else {
            if (!alwaysShowBottomToolbar) {
                getPageControl().visibility = View.GONE
            }
            pageBrowserNotConfigured()
        }
    }

    private fun showPageBrowser() {
        // Each page becomes one entry, keyed by its index, in a single untitled section, so a pick
        // maps straight back to clickPageBrowserItem.
        val pages = webViewData.webViewPages.mapIndexed { index, page ->
            PageBrowserFragment.PagePickerData(index, null, page.title, null)
        }
        PageBrowserFragment.getInstance(webViewData.webViewProperties.pageBrowserTitleString,
            listOf(PageBrowserFragment.PagePickerSection("", pages)), currentSelectedIndex,
            webViewData.webViewProperties.footerCornerRadiusStyle) { index, _ -> clickPageBrowserItem(index) }
            .show(supportFragmentManager, "PAGEBROWSER")
    }

    /** Each page change: the page's actions and the page control follow it, then it is metered. */
    open fun onCurrentSelectedIndexChanged(newIndex: Int, source: Int) {
        // Stored first because updatePageControl reads currentSelectedIndex, not newIndex.
        currentSelectedIndex = newIndex
        updateItemActions(newIndex)
        updatePageControl()
        checkMetering(newIndex, source)
    }

    fun updateItemActions(index: Int) {
        try {
            // Missing data or an out-of-range index is caught and leaves the share button as it
            // was.
            val shareLink = webViewData.webViewPages[index].shareLink
            shareButtonView.visibility = if (TextUtils.isEmpty(shareLink)) View.GONE else View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updatePageControl() {
        try {
            val count = webViewData.webViewPages.size
            val label = webViewData.webViewProperties.bottomNavigationLabel
            // A non-empty bottomNavigationLabel replaces the counter; otherwise index 2 of 5 pages
            // shows "3 / 5".
            getPageControlText().text = if (TextUtils.isEmpty(label)) "${currentSelectedIndex + 1} / $count" else label
            // INVISIBLE keeps each arrow's space in the layout. On the first page only next shows,
            // on the last only previous, and with a single page neither.
            getPageControlPrevious().visibility = if (currentSelectedIndex > 0) View.VISIBLE else View.INVISIBLE
            getPageControlNext().visibility = if (currentSelectedIndex < count - 1) View.VISIBLE else View.INVISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showNavBar() {
        targetToolbar.visibility = View.VISIBLE
        targetToolbarShadow.visibility = View.VISIBLE
        // The page control comes back only under the same rule that setupPageControl used when
        // deciding whether to hide it.
        if (alwaysShowBottomToolbar || (::webViewData.isInitialized && webViewData.webViewProperties.hasPageBrowser)) {
            getPageControl().visibility = View.VISIBLE
        }
    }

    fun hideNavBar(hideToolbar: Boolean, hidePageControl: Boolean) {
        if (hideToolbar) {
            targetToolbar.visibility = View.GONE
            targetToolbarShadow.visibility = View.GONE
        }
        // alwaysShowBottomToolbar overrides a request to hide the page control; the toolbar has no
        // such override.
        if (hidePageControl && !alwaysShowBottomToolbar) {
            getPageControl().visibility = View.GONE
        }
    }

    /** Opens the panel by growing it to its height, or closes it. */
    fun toggleTextSizePanel(view: View) {
        if (view.visibility == View.VISIBLE) {
            // Closing is immediate, with no animation, and unlocks the bars.
            view.visibility = View.GONE
            isLockedNavbar = false
        } else {
            view.visibility = View.VISIBLE
            isLockedNavbar = true
            // Measured at the parent's exact width with an unbounded height to find the panel's
            // full height, which ResizeAnimation gets as its target over 300 ms.
            view.measure(View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.startAnimation(ResizeAnimation(view, view.measuredHeight).apply { duration = 300 })
        }
    }

    fun launchGallery(page: WebViewPage) {
        val intent = Intent(this, GalleryActivity::class.java)
        intent.putExtra("galleryItems", page.galleryItems)
        // Needs webViewData to be loaded, since it reads the corner style from its properties.
        intent.putExtra("backgroundRadiusStyle", webViewData.webViewProperties.footerCornerRadiusStyle)
        startActivity(intent)
    }

    companion object {
        /**
         * Kept in ascending order, which the first-at-or-above search in setupTextSizeDialog
         * relies on.
         */
        val TEXT_SIZES = floatArrayOf(0.8f, 1f, 1.2f, 1.4f, 1.6f)
    }
}

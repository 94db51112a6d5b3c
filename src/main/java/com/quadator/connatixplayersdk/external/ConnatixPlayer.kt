/*
 * Hosts a WebView that runs the web player and drives it from native code. setConfig first looks
 * up the advertising ID on a short-lived background HandlerThread. If the device is offline it
 * stores the config and stops; otherwise it fills the config's app settings, builds the player
 * HTML and loads it on the UI thread. The network callback loads a stored config again once a
 * network becomes available before the player has rendered. Each command injects a script and puts
 * its listener in jsConsoleListenerQueue: a JavaScript console error goes to the oldest queued
 * listener, and a script result removes its own entry only while that entry is still first. Event
 * subscriptions made before the player renders wait in eventsToListenTo until onPageFinished
 * replays them.
 */
package com.quadator.connatixplayersdk.external

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.quadator.connatixplayersdk.R
import com.quadator.connatixplayersdk.internal.API
import com.quadator.connatixplayersdk.internal.JSResultListener
import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.quadator.connatixplayersdk.internal.Queue
import com.quadator.connatixplayersdk.internal.extensions.clamp
import com.quadator.connatixplayersdk.internal.extensions.updateConnectionType
import com.quadator.connatixplayersdk.internal.extensions.UpdateConnectionTypeListener
import com.quadator.connatixplayersdk.internal.jsapi.JSBaseAPI
import com.quadator.connatixplayersdk.internal.managers.ConnectionTypeManager
import com.quadator.connatixplayersdk.internal.managers.HTMLFactory
import com.quadator.connatixplayersdk.internal.managers.TagType
import com.quadator.connatixplayersdk.internal.managers.WebPlayerInterface
import com.quadator.connatixplayersdk.internal.models.FriendlyObstruction
import com.quadator.connatixplayersdk.internal.models.HTMLStruct
import com.quadator.connatixplayersdk.internal.models.Mode
import com.quadator.connatixplayersdk.internal.omsdk.OMService
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.json.JSONObject

/**
 * The init block registers the network callback and configures the WebView during construction, so
 * connectivity callbacks may arrive before setConfig is ever called.
 */
open class ConnatixPlayer(context: Context, listener: ConnatixPlayerListener?) : LinearLayout(context), EventsAPI, BaseAPI {

    /**
     * Pairs a command listener with up to two of that command's arguments. dispatchConsoleMessage
     * can then rebuild them into the exception; the arguments are stored as Any and are parsed
     * back from their toString form.
     */
    data class ConsoleListener(val listener: Any, val firstParam: Any? = null, val secondParam: Any? = null)

    /**
     * Assigned in init from the inflated layout, so the inflate call must come before
     * findViewById.
     */
    var playerWebView: WebView

    /**
     * Held weakly, and every callback goes through get()?, so a host listener that has been
     * garbage collected makes its callbacks do nothing rather than fail.
     */
    private var weakListener = WeakReference<ConnatixPlayerListener>(listener)
    private var openMeasurementService: OMService

    /**
     * When non-null, it replaces the package name as bundleID in the app settings; it is read only
     * when the posted load block runs, so it must be set before that point.
     */
    var bundleId: String? = null

    /**
     * Written on the background thread in setConfig before the load block is posted to the UI
     * thread, where updateAppSettingsFor reads it.
     */
    private var advertisingId: String? = null

    private val connectionTypeManager: ConnectionTypeManager

    /**
     * Subscriptions waiting for the player to render; onPageFinished replays each of them through
     * listenFor.
     */
    internal var eventsToListenTo = mutableSetOf<EventType>()
    /**
     * Events that already have a script handler in the page. listenFor checks this set so it never
     * injects a second handler for the same event, and remove needs an entry here before it
     * detaches anything.
     */
    internal var eventsAlreadyListeningTo = mutableSetOf<EventType>()
    /**
     * Obstructions added before playerRendered is true, stored together with their listeners.
     */
    internal var friendlyObstructions = mutableListOf<FriendlyObstruction>()
    internal var playerRendered = false
    /**
     * Kept so stopPlayer can unregister the callback; stopPlayer sets it back to null once
     * unregistering succeeds.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * FIFO of listeners for commands that are still in flight. Its head is treated as the owner of
     * the next JavaScript console error.
     */
    internal var jsConsoleListenerQueue = Queue<ConsoleListener>()
    /**
     * Stored by setConfig while offline and passed back to setConfig by the network callback once
     * the network is back.
     */
    internal var cachedElementsConfig: ElementsConfig? = null
    internal var cachedPlayspaceConfig: PlayspaceConfig? = null

    /**
     * A second sink for player events, called after the weak listener in sendNativeEvent.
     */
    var onPlayerEvent: ((PlayerEvent) -> Unit)? = null

    var debugEnvironment: String? = null

    /**
     * When set, it is added to the page's base URL as a cnxEnv query parameter.
     */
    var servingDebugEnvironment: String? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The third argument attaches the inflated views to this layout, which is what lets the
        // next findViewById locate the WebView.
        inflater.inflate(R.layout.connatix_player_sdk_layout, this, true)
        registerNetworkCallback()
        playerWebView = findViewById(R.id.playerWebView)
        // JavaScript must be enabled for the injected commands and the androidSDKInterface bridge
        // to run; LOAD_NO_CACHE makes each load fetch fresh resources, and turning off the gesture
        // requirement lets media start without a tap.
        playerWebView.settings.javaScriptEnabled = true
        playerWebView.settings.domStorageEnabled = true
        playerWebView.settings.allowContentAccess = true
        playerWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        playerWebView.settings.mediaPlaybackRequiresUserGesture = false
        addWebViewClient()
        // Routes console errors to queued command listeners and handles full-screen video.
        playerWebView.webChromeClient = ConnatixWebChromeClient()
        openMeasurementService = OMService(context, playerWebView)
        connectionTypeManager = ConnectionTypeManager(context)
        // The bridge name must match the window.androidSDKInterface calls that listenFor writes
        // into its scripts.
        playerWebView.addJavascriptInterface(WebPlayerInterface(this, openMeasurementService), "androidSDKInterface")
        // If activation throws, the exception is dropped so the player can still be built.
        try {
            openMeasurementService.activate()
        } catch (_: Exception) { }
    }

    companion object {
        /** ConnatixPlayerSDK version. */
        const val sdkVersion: String = "4.3.3"

        /**
         * Builds the player HTML page from the given [head] and [body] parts.
         */
        fun createHtml(head: String, body: String): String {
            // Passes an empty data section, so unlike setConfig the page gets no render-script
            // tag.
            return HTMLFactory.getHTMLCode(HTMLStruct(head, body, "", Mode.scriptInBody))
        }
    }

    /**
     * Loads the player for the given config.
     * @param config
     * Use the config to customize the config of the player
     */
    fun setConfig(config: ElementsConfig) {
        // A new thread is created on each call because the advertising ID lookup blocks; it must
        // not run on the main thread.
        val handlerThread = HandlerThread("AdvertisingIdThread")
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        handler.post(
            object : Runnable {
                override fun run() {
                    // This is the only work done before the connectivity check, so an ID is looked
                    // up even when the config ends up stored for later.
                    advertisingId = getAdvertisingId(context)
                    // When offline, the config is stored for the network callback, the host is
                    // told on the main thread that there is no connection, and nothing is loaded.
                    if (!isNetworkConnected()) {
                        cachedElementsConfig = config
                        Handler(Looper.getMainLooper()).post { weakListener.get()?.onConnectionChange(false) }
                        return
                    }
                    // The init ping runs on its own thread, so the page build below does not wait
                    // for it.
                    signalEarliestPlayerInit(config.playerId, config.customerId)
                    // The WebView can only be used on its own thread, so the page is built and
                    // loaded inside a block posted to it.
                    playerWebView.post {
                        val playerType = PlayerType.ELEMENTS
                        // The app settings must be filled before encoding, so that the device, app
                        // and consent fields become part of jsonConfig.
                        updateAppSettingsFor(config)
                        val jsonConfig = Json.encodeToString(config)
                        // Three plugin script tags for the page head, concatenated in this order.
                        val headString = HTMLFactory.formHTMLTag(TagType.genericScriptTag, "//cds.connatix.com/p/plugins/connatix.omsdk.service-1.4.2.js", "", playerType) +
                        HTMLFactory.formHTMLTag(TagType.genericScriptTag, "//cds.connatix.com/p/plugins/connatix.omsdk.session.client-1.4.2.js", "", playerType) +
                        HTMLFactory.formHTMLTag(TagType.genericScriptTag, "//cds.connatix.com/p/plugins/connatix.omsdk.validation.verification-1.4.2.js", "", playerType)
                        val titleString = HTMLFactory.formHTMLTag(TagType.titleTag, "", "Connatix Player", playerType)
                        val bodyString = HTMLFactory.formHTMLTag(TagType.playerScriptTag, "", API.apiPathForPlayerType(playerType, config.customerId), playerType)
                        val dataString = HTMLFactory.formHTMLTag(TagType.renderScriptTag, "", jsonConfig, playerType)
                        // Title and plugin tags form the head, the player loader script is the
                        // body, and the JSON config goes in the render-script data part.
                        val htmlStruct = HTMLStruct(titleString + headString, bodyString, dataString, Mode.scriptInBody)
                        val playerHtml = HTMLFactory.getHTMLCode(htmlStruct)
                        // The host receives the exact HTML before it is loaded.
                        weakListener.get()?.receivedHTMLString(playerHtml)
                        // For example, servingDebugEnvironment "qa" produces the suffix
                        // "?cnxEnv=qa"; null produces no suffix.
                        val debugEnv = servingDebugEnvironment?.let { "?cnxEnv=$it" } ?: ""
                        // Loading with an https base URL gives the inline page a real origin;
                        // protocol-relative script sources such as the plugin tags resolve against
                        // its scheme.
                        playerWebView.loadDataWithBaseURL("https://connatix.com$debugEnv", playerHtml, "text/html; charset=UTF-8", "UTF-8", null)
                    }
                    // Quitting here does not affect the block already posted to the WebView,
                    // because that block runs on the main looper.
                    handlerThread.quit()
                }
            },
        )
    }

    /**
     * Loads the player for the given config.
     * @param config
     * Use the config to customize the config of the player
     */
    fun setConfig(config: PlayspaceConfig) {
        // Same sequence as the ElementsConfig overload, except that it uses the application
        // context for the advertising ID, stores offline configs in cachedPlayspaceConfig, and
        // builds the page for PlayerType.PLAYSPACE.
        val handlerThread = HandlerThread("AdvertisingIdThread")
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        handler.post(
            object : Runnable {
                override fun run() {
                    advertisingId = getAdvertisingId(context.applicationContext)
                    if (!isNetworkConnected()) {
                        cachedPlayspaceConfig = config
                        Handler(Looper.getMainLooper()).post { weakListener.get()?.onConnectionChange(false) }
                        return
                    }
                    signalEarliestPlayerInit(config.playerId, config.customerId)
                    playerWebView.post {
                        val playerType = PlayerType.PLAYSPACE
                        // As in the other overload, the settings are filled before the config is
                        // encoded so that they are part of the JSON.
                        updateAppSettingsFor(config)
                        val jsonConfig = Json.encodeToString(config)
                        val headString = HTMLFactory.formHTMLTag(TagType.genericScriptTag, "//cds.connatix.com/p/plugins/connatix.omsdk.service-1.4.2.js", "", playerType) +
                        HTMLFactory.formHTMLTag(TagType.genericScriptTag, "//cds.connatix.com/p/plugins/connatix.omsdk.session.client-1.4.2.js", "", playerType) +
                        HTMLFactory.formHTMLTag(TagType.genericScriptTag, "//cds.connatix.com/p/plugins/connatix.omsdk.validation.verification-1.4.2.js", "", playerType)
                        val titleString = HTMLFactory.formHTMLTag(TagType.titleTag, "", "Connatix Player", playerType)
                        val bodyString = HTMLFactory.formHTMLTag(TagType.playerScriptTag, "", API.apiPathForPlayerType(playerType, config.customerId), playerType)
                        val dataString = HTMLFactory.formHTMLTag(TagType.renderScriptTag, "", jsonConfig, playerType)
                        val htmlStruct = HTMLStruct(titleString + headString, bodyString, dataString, Mode.scriptInBody)
                        val playerHtml = HTMLFactory.getHTMLCode(htmlStruct)
                        weakListener.get()?.receivedHTMLString(playerHtml)
                        val debugEnv = servingDebugEnvironment?.let { "?cnxEnv=$it" } ?: ""
                        playerWebView.loadDataWithBaseURL("https://connatix.com$debugEnv", playerHtml, "text/html; charset=UTF-8", "UTF-8", null)
                    }
                    handlerThread.quit()
                }
            },
        )
    }

    /**
     * Use this method to stop the player and clear the webview content
     */
    fun stopPlayer() {
        // Unregistering first stops the network callback from reloading a stored config after the
        // player has been stopped.
        val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
                // Cleared only after unregistering succeeds, so a second stopPlayer call skips the
                // unregister step.
                networkCallback = null
            } catch (e: Exception) {
                Logger.log(LogLevel.ERROR, "ConnatixPlayer", e.message ?: "Could not unregister network callback")
            }
        }
        // If ending the ad session throws, the page is cleared at once; in both cases the delayed
        // clear still runs 1000 ms later.
        try {
            openMeasurementService.finishAdSession()
        } catch (e: Exception) {
            playerWebView.post {
                playerWebView.loadDataWithBaseURL("", "", "text/html; charset=UTF-8", "UTF-8", null)
            }
        }
        playerWebView.postDelayed({ playerWebView.loadDataWithBaseURL("", "", "text/html; charset=UTF-8", "UTF-8", null) }, 1000)
    }

    private fun signalEarliestPlayerInit(playerId: String, customerId: String) {
        // The player and customer IDs are passed as the token and cid query parameters.
        val urlString = "https://capi.connatix.com/tr/si?token=${playerId}&cid=${customerId}"

        try {
            // Only the URL constructor can throw MalformedURLException here; in that case no
            // thread is started and the method returns.
            val url = URL(urlString)
            val handlerThread = HandlerThread("EarliestPlayerInitThread")
            handlerThread.start()

            Handler(handlerThread.looper).post(
                object : Runnable {
                    override fun run() {
                        try {
                            val connection = url.openConnection() as HttpURLConnection
                            // Reading responseCode makes the request actually go out; the value is
                            // discarded, and any failure is ignored so the ping can never
                            // interrupt loading.
                            connection.responseCode
                            connection.disconnect()
                        } catch (_: Exception) { }
                        // Quits after the single request, so each call uses one thread for one
                        // request.
                        handlerThread.quit()
                    }
                },
            )
        } catch (e: MalformedURLException) {
            return
        }
    }

    private fun addWebViewClient() {
        playerWebView.webViewClient = object : WebViewClient() {
            // http and https links are handed to the system as an ACTION_VIEW intent, and
            // returning true stops the WebView from navigating away from the player. Any other
            // scheme, or a null request that turns into the string "null", returns false so the
            // WebView loads it itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url: Uri? = request?.url
                val intent = Intent(Intent.ACTION_VIEW, url)
                val bundle = Bundle()
                bundle.putBoolean("new_window", true)
                intent.putExtras(bundle)
                return if ((url.toString().startsWith("http://") || url.toString().startsWith("https://"))) {
                    view?.context?.startActivity(intent)
                    true
                } else {
                    false
                }
            }

            // Replays pending subscriptions only once playerRendered is true. listenFor skips
            // events that are already in eventsAlreadyListeningTo, so a second page-finished call
            // does not add duplicate handlers.
            override fun onPageFinished(view: WebView, url: String) {
                Logger.log(LogLevel.DEBUG, "ConnatixPlayer", "WebView page finished loading")
                if (playerRendered) {
                    Logger.log(LogLevel.DEBUG, "ConnatixPlayer", "WebView page finished rendering")
                    if (eventsToListenTo.isNotEmpty()) {
                        for (eventToListenTo in eventsToListenTo) {
                            listenFor(eventToListenTo, false)
                        }
                    }
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            }
        }
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity. For example, a
     * ContextThemeWrapper around an Activity returns that Activity, and a context that is neither
     * gives null.
     */
    fun Context.activity(): Activity? {
        var context: Context? = this
        while (context != null) {
            when (context) {
                is Activity -> {
                    return context
                }
                is ContextWrapper -> {
                    context = context.baseContext
                }
                else -> {
                    return null
                }
            }
        }
        return null
    }

    /**
     * Shows full-screen video by adding the WebView's custom view to the activity's decor view,
     * and restores the saved UI flags and orientation when that view is hidden.
     */
    inner class ConnatixWebChromeClient : WebChromeClient() {

        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null
        /**
         * -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, used when no Activity can be found;
         * onShowCustomView reads both saved values again before each full-screen entry.
         */
        private var originalOrientation = context.activity()?.requestedOrientation ?: -1
        private var originalSystemVisibility = context.activity()?.window?.decorView?.systemUiVisibility ?: 0

        /**
         * Only ERROR-level messages are forwarded, and each one goes to the oldest queued command
         * listener. Returning true for every message marks it as handled.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                val consoleListener = jsConsoleListenerQueue.first()
                consoleListener?.let { dispatchConsoleMessage(it, consoleMessage.message()) }
            }
            return true
        }

        override fun getDefaultVideoPoster(): Bitmap {
            // A 1x1 bitmap replaces the default poster that the WebView shows before a video
            // starts.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        /**
         * Undoes onShowCustomView in reverse: it removes the view, restores the saved visibility
         * flags and orientation, and then tells the WebView that the view is hidden.
         */
        override fun onHideCustomView() {
            (this@ConnatixPlayer.context.activity()?.window?.decorView as? FrameLayout)?.removeView(this.customView)
            this.customView = null
            this@ConnatixPlayer.context.activity()?.window?.decorView?.systemUiVisibility = this.originalSystemVisibility
            this@ConnatixPlayer.context.activity()?.requestedOrientation = this.originalOrientation
            this.customViewCallback?.onCustomViewHidden()
            this.customViewCallback = null
        }

        override fun onShowCustomView(paramView: View?, paramCustomViewCallback: CustomViewCallback?) {
            // A second show request while a custom view is already attached hides the current one
            // and does not attach the new one.
            if (this.customView != null) {
                onHideCustomView()
                return
            }
            this.customView = paramView
            this.originalSystemVisibility = this@ConnatixPlayer.context.activity()?.window?.decorView?.systemUiVisibility ?: 0
            this.originalOrientation = this@ConnatixPlayer.context.activity()?.requestedOrientation ?: -1
            this.customViewCallback = paramCustomViewCallback
            (this@ConnatixPlayer.context.activity()?.window?.decorView as? FrameLayout)?.addView(this.customView, FrameLayout.LayoutParams(-1, -1))
            // Immersive full screen with the navigation bar hidden; onHideCustomView restores the
            // flags saved just above.
            this@ConnatixPlayer.context.activity()?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    /**
     * Maps the listener's type to its matching exception; the first matching branch wins if a
     * listener implements several of these interfaces. Numeric arguments are parsed back from
     * text: setVolume(0.4f) stored "0.4", which gives 0.4f here, and -1 is used when no argument
     * was stored.
     */
    private fun dispatchConsoleMessage(consoleListener: ConsoleListener, consoleMessage: String) {
        val listener = consoleListener.listener
        when {
            listener is PlayListener -> listener.onException(BaseAPIException.PlayJSError("ConnatixPlayer", consoleMessage))
            listener is PauseListener -> listener.onException(BaseAPIException.PauseJSError("ConnatixPlayer", consoleMessage))
            listener is SetVolumeListener -> {
                val volume = consoleListener.firstParam?.toString()?.toFloat() ?: -1f
                listener.onException(BaseAPIException.SetVolumeJSError("ConnatixPlayer", volume, consoleMessage))
            }
            listener is SetQualityListener -> {
                val quality = consoleListener.firstParam?.toString()?.toInt() ?: -1
                listener.onException(BaseAPIException.SetQualityJSError("ConnatixPlayer", quality, consoleMessage))
            }
            listener is GetQualityListener -> listener.onException(BaseAPIException.GetQualityJSError("ConnatixPlayer", consoleMessage))
            listener is DisableAdvertisingListener -> listener.onException(BaseAPIException.DisableAdvertisingJSError("ConnatixPlayer", consoleMessage))
            listener is EnableAdvertisingListener -> listener.onException(BaseAPIException.EnableAdvertisingJSError("ConnatixPlayer", consoleMessage))
            listener is SetMacrosListener -> {
                // The stored JSONObject turns back into its JSON text here.
                val macros = consoleListener.firstParam?.toString() ?: ""
                listener.onException(BaseAPIException.SetMacrosJSError("ConnatixPlayer", macros, consoleMessage))
            }
            listener is SetPreRollBreakListener -> {
                val seconds = consoleListener.firstParam?.toString()?.toInt() ?: -1
                listener.onException(BaseAPIException.SetPreRollBreak("ConnatixPlayer", seconds, consoleMessage))
            }
            listener is SetPostRollBreakListener -> {
                val seconds = consoleListener.firstParam?.toString()?.toInt() ?: -1
                listener.onException(BaseAPIException.SetPostRollBreak("ConnatixPlayer", seconds, consoleMessage))
            }
            listener is UpdateConnectionTypeListener -> {
                val connectionType = consoleListener.firstParam?.toString()?.toInt() ?: -1
                listener.onException(BaseAPIException.UpdateConnectionTypeJSError("ConnatixPlayer", connectionType, consoleMessage))
            }
            listener is GetVideoDetailsListener -> listener.onException(ElementsAPIException.GetVideoDetailsJSError("ConnatixPlayer", consoleMessage))
            listener is GetVideoCurrentPositionListener -> listener.onException(ElementsAPIException.GetVideoCurrentPositionJSError("ConnatixPlayer", consoleMessage))
            listener is GetVideoDurationListener -> listener.onException(ElementsAPIException.GetVideoDurationJSError("ConnatixPlayer", consoleMessage))
            listener is GetVideoIndexListener -> listener.onException(ElementsAPIException.GetVideoIndexJSError("ConnatixPlayer", consoleMessage))
            listener is SetVideoIndexListener -> listener.onException(ElementsAPIException.SetVideoIndexJSError("ConnatixPlayer", consoleMessage))
            listener is SetAutoQualityListener -> listener.onException(ElementsAPIException.SetAutoQualityJSError("ConnatixPlayer", consoleMessage))
            listener is ToggleFullscreenListener -> listener.onException(ElementsAPIException.ToggleFullscreenJSError("ConnatixPlayer", consoleMessage))
            listener is ToggleSubtitlesListener -> {
                // The text "true" gives true; any other value, or no argument at all, gives false.
                val enabled = consoleListener.firstParam?.toString()?.toBoolean() ?: false
                listener.onException(ElementsAPIException.ToggleSubtitlesJSError("ConnatixPlayer", enabled, consoleMessage))
            }
            listener is GetSubtitlesListener -> listener.onException(ElementsAPIException.GetSubtitlesJSError("ConnatixPlayer", consoleMessage))
            listener is SetSubtitleListener -> listener.onException(ElementsAPIException.SetSubtitleJSError("ConnatixPlayer", consoleMessage))
            listener is GetVideoAvailableQualitiesListener -> listener.onException(ElementsAPIException.GetAvailableQualitiesJSError("ConnatixPlayer", consoleMessage))
            listener is GetStoryPositionListener -> listener.onException(PlayspaceAPIException.GetStoryPositionJSError("ConnatixPlayer", consoleMessage))
            listener is SetStoryPositionListener -> listener.onException(PlayspaceAPIException.SetStoryPositionJSError("ConnatixPlayer", consoleMessage))
            listener is GetStoryIdListener -> listener.onException(PlayspaceAPIException.GetStoryIdJSError("ConnatixPlayer", consoleMessage))
            listener is GetStoryTimelineListener -> listener.onException(PlayspaceAPIException.GetStoryTimelineJSError("ConnatixPlayer", consoleMessage))
            listener is GetLayoutListener -> listener.onException(PlayspaceAPIException.GetLayoutJSError("ConnatixPlayer", consoleMessage))
            listener is SetLayoutListener -> listener.onException(PlayspaceAPIException.SetLayoutJSError("ConnatixPlayer", consoleMessage))
            listener is SetCtaLabelListener -> {
                // The CTA index and the label are the only values stored as two separate
                // parameters.
                val index = consoleListener.firstParam?.toString()?.toInt() ?: -1
                val label = consoleListener.secondParam?.toString() ?: ""
                listener.onException(PlayspaceAPIException.SetCtaLabelJSError("ConnatixPlayer", index, label, consoleMessage))
            }
            listener is GetStoryMetadataListener -> listener.onException(PlayspaceAPIException.GetStoryMetadataJSError("ConnatixPlayer", consoleMessage))
        }
        // Runs after every branch, including when no branch matches, so a console error always
        // uses up the head of the queue.
        jsConsoleListenerQueue.dequeue()
    }

    /**
     * The queue entry is added before the script is posted, so a console error raised by this
     * script finds its listener. The result callback removes the entry only while it is still
     * first; if a console error already removed it, nothing more is taken off.
     */
    override fun play(listener: PlayListener?) {
        if (listener != null) {
            jsConsoleListenerQueue.enqueue(ConsoleListener(listener))
        }
        injectJavascript(
            JSBaseAPI.play(),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                        jsConsoleListenerQueue.dequeue()
                    }
                }
            },
        )
    }

    /**
     * Same queue handling as play: enqueue before injecting, and dequeue on the result only while
     * this listener is at the head.
     */
    override fun pause(listener: PauseListener?) {
        if (listener != null) {
            jsConsoleListenerQueue.enqueue(ConsoleListener(listener))
        }
        injectJavascript(
            JSBaseAPI.pause(),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                        jsConsoleListenerQueue.dequeue()
                    }
                }
            },
        )
    }

    override fun setVolume(volume: Float, listener: SetVolumeListener?) {
        if (listener != null) {
            // The queued argument is the unclamped volume, so a later error reports the value the
            // caller passed.
            jsConsoleListenerQueue.enqueue(ConsoleListener(listener, volume.toString()))
        }
        // Keeps the volume within 0 to 1; for example 1.5 becomes 1.0 and -0.2 becomes 0.
        val clampedVolume = volume.clamp(0f, 1f)
        injectJavascript(
            JSBaseAPI.setVolume(clampedVolume),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                        jsConsoleListenerQueue.dequeue()
                    }
                }
            },
        )
    }

    override fun setQuality(videoQuality: VideoQuality, listener: SetQualityListener?) {
        // The numeric value of the quality is both sent to the script and stored as the argument
        // for error reporting.
        val value = videoQuality.value
        if (listener != null) {
            jsConsoleListenerQueue.enqueue(ConsoleListener(listener, value.toString()))
        }
        injectJavascript(
            JSBaseAPI.setQuality(value),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                        jsConsoleListenerQueue.dequeue()
                    }
                }
            },
        )
    }

    override fun getQuality(listener: GetQualityListener) {
        // The listener is required here, so an entry is always queued; GetQualityResultListener
        // hands it the quality the script returns while its entry is still first, that is when no
        // console error has answered it already.
        jsConsoleListenerQueue.enqueue(ConsoleListener(listener))
        val resultListener = GetQualityResultListener(listener, this)
        injectJavascript(
            JSBaseAPI.getQuality(),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    // No dequeue happens in this block; the result is passed on only while this
                    // listener's entry is still at the head.
                    if (jsConsoleListenerQueue.first()?.listener == listener) {
                        resultListener.onResult(result)
                    }
                }
            },
        )
    }

    /**
     * Same enqueue-then-dequeue handling as play, with no argument stored.
     */
    override fun disableAdvertising(listener: DisableAdvertisingListener?) {
        if (listener != null) {
            jsConsoleListenerQueue.enqueue(ConsoleListener(listener))
        }
        injectJavascript(
            JSBaseAPI.disableAdvertising(),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                        jsConsoleListenerQueue.dequeue()
                    }
                }
            },
        )
    }

    /**
     * Same enqueue-then-dequeue handling as play, with no argument stored.
     */
    override fun enableAdvertising(listener: EnableAdvertisingListener?) {
        if (listener != null) {
            jsConsoleListenerQueue.enqueue(ConsoleListener(listener))
        }
        injectJavascript(
            JSBaseAPI.enableAdvertising(),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                        jsConsoleListenerQueue.dequeue()
                    }
                }
            },
        )
    }

    /**
     * The JSONObject itself is queued, while the script receives its string form.
     */
    override fun setMacros(macros: JSONObject, listener: SetMacrosListener?) {
        if (listener != null) {
            jsConsoleListenerQueue.enqueue(ConsoleListener(listener, macros))
        }
        injectJavascript(
            JSBaseAPI.setMacros(macros.toString()),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                        jsConsoleListenerQueue.dequeue()
                    }
                }
            },
        )
    }

    /**
     * The seconds value is queued as an Int; dispatchConsoleMessage parses it back through
     * toString.
     */
    override fun setPreRollBreak(seconds: Int, listener: SetPreRollBreakListener?) {
        if (listener != null) {
            jsConsoleListenerQueue.enqueue(ConsoleListener(listener, seconds))
        }
        injectJavascript(
            JSBaseAPI.setPreRollBreak(seconds),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                        jsConsoleListenerQueue.dequeue()
                    }
                }
            },
        )
    }

    /**
     * Same handling as setPreRollBreak, but for the post-roll break.
     */
    override fun setPostRollBreak(seconds: Int, listener: SetPostRollBreakListener?) {
        if (listener != null) {
            jsConsoleListenerQueue.enqueue(ConsoleListener(listener, seconds))
        }
        injectJavascript(
            JSBaseAPI.setPostRollBreak(seconds),
            object : JSResultListener<String> {
                override fun onResult(result: String) {
                    if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                        jsConsoleListenerQueue.dequeue()
                    }
                }
            },
        )
    }

    override fun addFriendlyObstruction(
        view: View,
        purpose: ObstructionPurpose,
        detailedReason: String?,
        listener: AddFriendlyObstructionListener?,
    ) {
        // After the player renders, the view is registered with the measurement service at once
        // and a failure goes to the listener. Before that, it is only added to
        // friendlyObstructions.
        if (playerRendered) {
            try {
                openMeasurementService.addFriendlyObstruction(view, purpose, detailedReason)
            } catch (e: Exception) {
                listener?.onException(BaseAPIException.AddFriendlyObstructionError("ConnatixPlayer", e))
            }
        } else {
            friendlyObstructions.add(FriendlyObstruction(view, purpose, detailedReason, listener))
        }
    }

    override fun removeFriendlyObstruction(view: View, listener: RemoveFriendlyObstructionListener?) {
        // The pending list is pruned only if the measurement service call does not throw, because
        // removeAll runs after it.
        try {
            openMeasurementService.removeFriendlyObstruction(view)
            friendlyObstructions.removeAll { it.view == view }
        } catch (e: Exception) {
            listener?.onException(BaseAPIException.RemoveFriendlyObstructionError("ConnatixPlayer", e))
        }
    }

    override fun listenFor(event: EventType, once: Boolean) {
        // VIDEO_STARTED never gets a script handler here; it, like any event requested before
        // rendering, only goes into eventsToListenTo. The once flag is not stored with pending
        // events, and onPageFinished replays them with false.
        if (event != EventType.VIDEO_STARTED && playerRendered) {
            if (!eventsAlreadyListeningTo.contains(event)) {
                // Object payloads are sent across the bridge as JSON text, and other values are
                // sent unchanged.
                val eventCallback = "if(typeof data === 'object' && data !== null) {window.androidSDKInterface.getPlayerEvent('${event.value}', JSON.stringify(data));} else {window.androidSDKInterface.getPlayerEvent('${event.value}', data);}"
                val listenMethod = if (once) "once" else "on"
                injectJavascript(
                    "window.${event.value}Destroy = window.player.$listenMethod('${event.value}', function(data) { if (data && data.adSourceData && data.adSourceData.imaMetadata) {\n    data.adSourceData.imaMetadata.adsManager = null\n}$eventCallback });",
                )
                // A once handler stays marked here even after it fires, so a later listenFor call
                // for that event is skipped until remove clears it.
                eventsAlreadyListeningTo.add(event)
                Logger.log(LogLevel.DEBUG, "ConnatixPlayer", "Listen for: $event, $listenMethod")
            }
        } else {
            eventsToListenTo.add(event)
        }
    }

    /**
     * Each event is subscribed with once set to false.
     */
    override fun listenForMore(events: List<EventType>) {
        for (event in events) {
            listenFor(event, false)
        }
    }

    override fun listenForAllEvents() {
        // Tries every EventType; which of them get a script handler or are only queued follows the
        // rules in listenFor.
        for (event in EventType.values()) {
            listenFor(event, false)
        }
    }

    override fun remove(event: EventType) {
        // The two OMID session events are never detached here. Any other event that is not in
        // eventsAlreadyListeningTo returns early, including one that is only waiting in
        // eventsToListenTo, which stays pending.
        if (event != EventType.OMID_AD_SESSION_START && event != EventType.OMID_AD_SESSION_FINISH) {
            if (!eventsAlreadyListeningTo.contains(event)) {
                return
            }
            if (event != EventType.VIDEO_STARTED) {
                // Calls the stored handle to detach the handler and then sets the global to
                // undefined, so the same handle is not called twice.
                injectJavascript("window.${event.value}Destroy(); window.${event.value}Destroy = undefined;")
                eventsToListenTo.remove(event)
                eventsAlreadyListeningTo.remove(event)
                Logger.log(LogLevel.DEBUG, "ConnatixPlayer", "Remove event: $event")
            }
        }
    }

    override fun removeAllEvents() {
        // Goes through every EventType; the checks in remove skip any that have no handler.
        for (event in EventType.values()) {
            remove(event)
        }
    }

    /**
     * Forwards a player event to the listener interface implemented by the user and to [onPlayerEvent].
     * @param event receive Connatix player event
     */
    internal fun sendNativeEvent(event: PlayerEvent) {
        // The weak listener is called first and then the callback property; either one may be
        // absent.
        weakListener.get()?.receivedConnatixEvent(event)
        onPlayerEvent?.invoke(event)
    }

    /**
     * Posts to the WebView's thread because evaluateJavascript has to run there. The listener,
     * when given, receives the script's result as JSON-encoded text.
     */
    internal fun injectJavascript(script: String, listener: JSResultListener<String>? = null) {
        playerWebView.post {
            playerWebView.evaluateJavascript(script) {
                listener?.onResult(it)
            }
        }
    }

    /**
     * Sets the app settings that are encoded into the page config: identity, version, connection
     * type and IAB consent values. It reads these from the default shared preferences, and a
     * missing key gives null, or false for the CMP-present flag.
     */
    private fun updateAppSettingsFor(config: ElementsConfig) {
        // versionName can be null, and in that case appVersion is null too.
        val packageName = context.packageManager
            .getPackageInfo(context.packageName, 0).versionName
        config._appSettings.bundleID = bundleId ?: context.packageName
        config._appSettings.deviceID = advertisingId
        config._appSettings.appVersion = packageName
        config._appSettings.sdkVersion = sdkVersion
        config._appSettings.connectionType = connectionTypeManager.currentConnectionType
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        config._appSettings.usPrivacyString = sharedPreferences.getString("IABUSPrivacy_String", null)
        config._appSettings.cmp.cmpPresent = sharedPreferences.getBoolean("IABConsent_CMPPresent", false)
        config._appSettings.cmp.subjectToGDPR = sharedPreferences.getString("IABConsent_SubjectToGDPR", null)
        config._appSettings.cmp.consentString = sharedPreferences.getString("IABConsent_ConsentString", null)
        config._appSettings.cmp.parsedPurposeConsents = sharedPreferences.getString("IABConsent_ParsedPurposeConsents", null)
        config._appSettings.cmp.parsedVendorConsents = sharedPreferences.getString("IABConsent_ParsedVendorConsents", null)
        config._appSettings.tcf.tcString = sharedPreferences.getString("IABTCF_TCString", null)
        config._appSettings.tcf.vendorConsents = sharedPreferences.getString("IABTCF_VendorConsents", null)
        config._appSettings.tcf.vendorLegitimateInterests = sharedPreferences.getString("IABTCF_VendorLegitimateInterests", null)
        config._appSettings.tcf.purposeConsents = sharedPreferences.getString("IABTCF_PurposeConsents", null)
        config._appSettings.tcf.purposeLegitimateInterests = sharedPreferences.getString("IABTCF_PurposeLegitimateInterests", null)
        config._appSettings.tcf.specialFeaturesOptIns = sharedPreferences.getString("IABTCF_SpecialFeaturesOptIns", null)
    }

    /**
     * Same fields and the same preference keys as the ElementsConfig overload, written into a
     * PlayspaceConfig.
     */
    private fun updateAppSettingsFor(config: PlayspaceConfig) {
        val packageName = context.packageManager
            .getPackageInfo(context.packageName, 0).versionName
        config._appSettings.bundleID = bundleId ?: context.packageName
        config._appSettings.deviceID = advertisingId
        config._appSettings.appVersion = packageName
        config._appSettings.sdkVersion = sdkVersion
        config._appSettings.connectionType = connectionTypeManager.currentConnectionType
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        config._appSettings.usPrivacyString = sharedPreferences.getString("IABUSPrivacy_String", null)
        config._appSettings.cmp.cmpPresent = sharedPreferences.getBoolean("IABConsent_CMPPresent", false)
        config._appSettings.cmp.subjectToGDPR = sharedPreferences.getString("IABConsent_SubjectToGDPR", null)
        config._appSettings.cmp.consentString = sharedPreferences.getString("IABConsent_ConsentString", null)
        config._appSettings.cmp.parsedPurposeConsents = sharedPreferences.getString("IABConsent_ParsedPurposeConsents", null)
        config._appSettings.cmp.parsedVendorConsents = sharedPreferences.getString("IABConsent_ParsedVendorConsents", null)
        config._appSettings.tcf.tcString = sharedPreferences.getString("IABTCF_TCString", null)
        config._appSettings.tcf.vendorConsents = sharedPreferences.getString("IABTCF_VendorConsents", null)
        config._appSettings.tcf.vendorLegitimateInterests = sharedPreferences.getString("IABTCF_VendorLegitimateInterests", null)
        config._appSettings.tcf.purposeConsents = sharedPreferences.getString("IABTCF_PurposeConsents", null)
        config._appSettings.tcf.purposeLegitimateInterests = sharedPreferences.getString("IABTCF_PurposeLegitimateInterests", null)
        config._appSettings.tcf.specialFeaturesOptIns = sharedPreferences.getString("IABTCF_SpecialFeaturesOptIns", null)
    }

    /**
     * A blocking Play services call, so it is only called from the HandlerThreads in setConfig. A
     * lookup failure is logged, and a null ID or one that isUUIDStringAllZeros matches leaves the
     * initial value.
     */
    private fun getAdvertisingId(context: Context): String {
        var advertisingId = ""
        try {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val id = advertisingIdInfo.id
            if (id != null && !isUUIDStringAllZeros(id)) {
                advertisingId = id
            }
        } catch (e: Exception) {
            Logger.log(LogLevel.ERROR, "ConnatixPlayer", "Could not get advertising ID: ${e.message}")
        }
        return advertisingId
    }

    private fun isUUIDStringAllZeros(uuid: String): Boolean {
        return uuid == "00000000-0000-0000-0000-000000000000"
    }

    private fun isNetworkConnected(): Boolean {
        val connectivityManager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network, the null info makes the result false.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo?.isConnected ?: false
    }

    private fun registerNetworkCallback() {
        val connectivityManager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A request built with no added criteria, so callbacks come for networks in general and
        // not for one transport.
        val networkRequest = NetworkRequest.Builder().build()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // ConnectivityManager calls this on its own thread, so the host notification is posted
            // to the main looper.
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                Handler(Looper.getMainLooper()).post { weakListener.get()?.onConnectionChange(isNetworkConnected()) }
                // Once the player has rendered, the page is sent the new connection type.
                if (playerRendered) {
                    this@ConnatixPlayer.updateConnectionType(
                        connectionTypeManager.currentConnectionType,
                        NetworkAvailableConnectionTypeListener(),
                    )
                }
                // Before rendering, any stored config is passed to setConfig again; if both kinds
                // are stored, both are loaded.
                if (!playerRendered && isNetworkConnected()) {
                    cachedElementsConfig?.let { setConfig(it) }
                    cachedPlayspaceConfig?.let { setConfig(it) }
                }
            }

            // Sends the same connection status and connection type update as onAvailable, but
            // never reloads a config.
            override fun onLost(network: Network) {
                super.onLost(network)
                Handler(Looper.getMainLooper()).post { weakListener.get()?.onConnectionChange(isNetworkConnected()) }
                if (playerRendered) {
                    this@ConnatixPlayer.updateConnectionType(
                        connectionTypeManager.currentConnectionType,
                        NetworkLostConnectionTypeListener(),
                    )
                }
            }
        }
        // The cast is needed because networkCallback is declared nullable; it is set just above,
        // so it is non-null here.
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback as ConnectivityManager.NetworkCallback)
    }
}

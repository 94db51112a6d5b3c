/*
 * Embeds a native ElementsPlayer as a Flutter platform view and bridges it to Dart over a
 * MethodChannel that belongs to this one view. onMethodCall dispatches incoming calls by name and
 * checks argument types. Each command then goes to the player, mostly with a small listener object
 * that completes the Flutter result later, while a few commands complete it at once. Player events
 * arrive in receivedConnatixEvent and are sent back to Dart as onPlayerEvent calls on the main
 * thread. The channel and player are created with the view; dispose stops the player and then
 * detaches the handler.
 */
package com.quadator.connatix_player_sdk_flutter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

import com.quadator.connatixplayersdk.external.ConnatixPlayerListener
import com.quadator.connatixplayersdk.external.ElementsConfig
import com.quadator.connatixplayersdk.external.ElementsPlayer
import com.quadator.connatixplayersdk.external.EventType
import com.quadator.connatixplayersdk.external.PlayerEvent
import com.quadator.connatixplayersdk.external.Track
import com.quadator.connatixplayersdk.external.VideoQuality

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import java.util.Locale
import java.util.NoSuchElementException

import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import org.json.JSONException
import org.json.JSONObject

/**
 * One instance exists per platform view, and viewId is appended to the channel name, so each view
 * has its own channel and its own player.
 */
internal class ElementsPlayerView(context: Context, viewId: Int, binaryMessenger: BinaryMessenger) :
    PlatformView, MethodChannel.MethodCallHandler, ConnatixPlayerListener {

    companion object {
        /**
         * Channel name prefix; the Dart side must use the same full name, e.g. view id 3 gives
         * "com.quadator.connatix_player_sdk_flutter/elements_player_3".
         */
        private const val ELEMENTS_VIEW_TYPE_ID = "com.quadator.connatix_player_sdk_flutter/elements_player"
        /**
         * Every result.error call in this class uses this empty code, so Dart can only tell
         * failures apart by their message.
         */
        private const val ERROR_CODE_EMPTY = ""
        private const val ERROR_INVALID_ARGUMENTS = "Invalid arguments for method call"

        /**
         * These strings must match the method names Dart sends; any other name falls through to
         * notImplemented.
         */
        private const val METHOD_STOP_PLAYER = "stopPlayer"
        private const val METHOD_PLAY = "play"
        private const val METHOD_PAUSE = "pause"
        private const val METHOD_SET_VOLUME = "setVolume"
        private const val METHOD_SET_QUALITY = "setQuality"
        private const val METHOD_GET_QUALITY = "getQuality"
        private const val METHOD_DISABLE_ADVERTISING = "disableAdvertising"
        private const val METHOD_ENABLE_ADVERTISING = "enableAdvertising"
        private const val METHOD_SET_MACROS = "setMacros"
        private const val METHOD_SET_PRE_ROLL_BREAK = "setPreRollBreak"
        private const val METHOD_SET_POST_ROLL_BREAK = "setPostRollBreak"
        private const val METHOD_GET_VIDEO_DETAILS = "getVideoDetails"
        private const val METHOD_GET_VIDEO_CURRENT_POSITION = "getVideoCurrentPosition"
        private const val METHOD_GET_VIDEO_DURATION = "getVideoDuration"
        private const val METHOD_GET_VIDEO_INDEX = "getVideoIndex"
        private const val METHOD_SET_VIDEO_INDEX = "setVideoIndex"
        private const val METHOD_SET_AUTO_QUALITY = "setAutoQuality"
        private const val METHOD_GET_AVAILABLE_QUALITIES = "getAvailableQualities"
        private const val METHOD_TOGGLE_FULLSCREEN = "toggleFullscreen"
        private const val METHOD_TOGGLE_SUBTITLES = "toggleSubtitles"
        private const val METHOD_GET_SUBTITLES = "getSubtitles"
        private const val METHOD_SET_SUBTITLE = "setSubtitle"
        private const val METHOD_LISTEN_FOR = "listenFor"
        private const val METHOD_LISTEN_FOR_MORE = "listenForMore"
        private const val METHOD_LISTEN_FOR_ALL_EVENTS = "listenForAllEvents"
        private const val METHOD_REMOVE = "remove"
        private const val METHOD_REMOVE_ALL_EVENTS = "removeAllEvents"
        private const val METHOD_SET_ELEMENTS_CONFIG = "setElementsConfig"

        /**
         * The only call this class sends from native to Dart; its argument is a one-entry map
         * keyed by the event type's value.
         */
        private const val METHOD_ON_PLAYER_EVENT = "onPlayerEvent"
    }

    /**
     * The handler is registered during construction, so Dart calls can be handled as soon as the
     * view object exists.
     */
    private val methodChannel =
        MethodChannel(binaryMessenger, "${ELEMENTS_VIEW_TYPE_ID}_${viewId}").apply {
            setMethodCallHandler(this@ElementsPlayerView)
        }

    /**
     * The player is given this view, which implements ConnatixPlayerListener, as its second
     * constructor argument.
     */
    private val elementsPlayer = ElementsPlayer(context, this)

    /**
     * Returns the player object itself as the Android view Flutter embeds; no wrapper layout is
     * created.
     */
    override fun getView(): View {
        return elementsPlayer
    }

    /**
     * Playback is stopped before the handler is cleared; after that, Dart calls on this channel
     * name reach no handler here.
     */
    override fun dispose() {
        stopPlayer()
        methodChannel.setMethodCallHandler(null)
    }

    override fun receivedConnatixEvent(event: PlayerEvent) {
        // Posting to the main looper keeps invokeMethod on the platform thread, whichever thread
        // the player reports the event from.
        Handler(Looper.getMainLooper()).post{
            // An event with type value v and payload p reaches Dart as the map {v: p}.
            methodChannel.invokeMethod(METHOD_ON_PLAYER_EVENT, hashMapOf(event.type.value to event.payload))
        }
    }

    /**
     * Each branch must complete result exactly once. Branches that take arguments cast them with
     * as?, so a missing or wrongly typed argument yields the invalid-arguments error rather than a
     * ClassCastException.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            METHOD_SET_ELEMENTS_CONFIG -> {
                (call.arguments as? String)?.also {
                    // also returns its non-null receiver, so the elvis error branch runs only when
                    // the cast produced null.
                    setElementsConfig(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            // stopPlayer, listenForAllEvents and removeAllEvents complete the result with null
            // once the player call returns.
            METHOD_STOP_PLAYER -> {
                stopPlayer()
                result.success(null)
            }
            METHOD_PLAY -> {
                play(result)
            }
            METHOD_PAUSE -> {
                pause(result)
            }
            METHOD_SET_VOLUME -> {
                (call.arguments as? Double)?.also {
                    setVolume(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_SET_QUALITY -> {
                (call.arguments as? Int)?.also {
                    setQuality(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_GET_QUALITY -> {
                getQuality(result)
            }
            METHOD_DISABLE_ADVERTISING -> {
                disableAdvertising(result)
            }
            METHOD_ENABLE_ADVERTISING -> {
                enableAdvertising(result)
            }
            METHOD_SET_MACROS -> {
                (call.arguments as? String)?.also {
                    setMacros(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_SET_PRE_ROLL_BREAK -> {
                (call.arguments as? Int)?.also {
                    setPreRollBreak(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_SET_POST_ROLL_BREAK -> {
                (call.arguments as? Int)?.also {
                    setPostRollBreak(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_GET_VIDEO_DETAILS -> {
                getVideoDetails(result)
            }
            METHOD_GET_VIDEO_CURRENT_POSITION -> {
                getVideoCurrentPosition(result)
            }
            METHOD_GET_VIDEO_DURATION -> {
                getVideoDuration(result)
            }
            METHOD_GET_VIDEO_INDEX -> {
                getVideoIndex(result)
            }
            METHOD_SET_VIDEO_INDEX -> {
                (call.arguments as? Int)?.also {
                    setVideoIndex(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_SET_AUTO_QUALITY -> {
                setAutoQuality(result)
            }
            METHOD_GET_AVAILABLE_QUALITIES -> {
                getAvailableQualities(result)
            }
            METHOD_TOGGLE_FULLSCREEN -> {
                toggleFullscreen(result)
            }
            METHOD_TOGGLE_SUBTITLES -> {
                (call.arguments as? Boolean)?.also {
                    toggleSubtitles(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_GET_SUBTITLES -> {
                getSubtitles(result)
            }
            METHOD_SET_SUBTITLE -> {
                (call.arguments as? String)?.also {
                    setSubtitle(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_LISTEN_FOR -> {
                // Expects a list shaped like [eventName, once], e.g. ["someEvent", true]. A wrong
                // type in either position routes to the error branch below.
                val arguments = call.arguments as? ArrayList<*>
                val eventName = arguments?.get(0) as? String
                val once = arguments?.get(1) as? Boolean

                if (eventName != null && once != null) {
                    listenFor(eventName, once, result)
                } else {
                    result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
                }
            }
            METHOD_LISTEN_FOR_MORE -> {
                (call.arguments as? ArrayList<String>)?.also {
                    listenForMore(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_LISTEN_FOR_ALL_EVENTS -> {
                listenForAllEvents()
                result.success(null)
            }
            METHOD_REMOVE -> {
                (call.arguments as? String)?.also {
                    remove(it, result)
                } ?: result.error(ERROR_CODE_EMPTY, ERROR_INVALID_ARGUMENTS, null)
            }
            METHOD_REMOVE_ALL_EVENTS -> {
                removeAllEvents()
                result.success(null)
            }
            else -> {
                // Sends notImplemented for any unmatched name, which the Flutter side surfaces as
                // a missing-plugin error.
                result.notImplemented()
            }
        }
    }

    // region Config

    private fun setElementsConfig(config: String, result: MethodChannel.Result) {
        try {
            // A new Json instance is built on every call. prettyPrint and encodeDefaults affect
            // only encoding, so decoding keeps the default strictness, where keys unknown to
            // ElementsConfig cause an exception.
            val json = Json {
                prettyPrint = true
                encodeDefaults = true
            }
            val elementsConfig = json.decodeFromString<ElementsConfig>(config)
            // setConfig is called synchronously, and success is reported as soon as it returns.
            elementsPlayer.setConfig(elementsConfig)
            result.success(null)
        } catch (e: Exception) {
            result.error(ERROR_CODE_EMPTY, e.message, null)
        }
    }

    // endregion

    // region Player Basic Functions

    private fun stopPlayer() {
        elementsPlayer.stopPlayer()
    }

    private fun play(result: MethodChannel.Result) {
        // The listener object takes over result and completes it when the player responds, so this
        // method must not complete result itself.
        elementsPlayer.play(resultListener = PlayResultListener(result))
    }

    private fun pause(result: MethodChannel.Result) {
        elementsPlayer.pause(resultListener = PauseResultListener(result))
    }

    private fun setVolume(volume: Double, result: MethodChannel.Result) {
        // The codec delivers a Double but the player takes a Float, so the value is narrowed, e.g.
        // 0.1 becomes 0.1f.
        elementsPlayer.setVolume(volume.toFloat(), resultListener = SetVolumeResultListener(result))
    }

    // endregion

    // region Quality

    private fun setQuality(videoQuality: Int, result: MethodChannel.Result) {
        try {
            // Only a NoSuchElementException from these calls becomes the resolution error; for
            // 1234 the message reads "Error setting video quality to 1234p. Resolution not
            // supported".
            val quality = VideoQuality.fromInt(videoQuality)
            elementsPlayer.setQuality(
                quality,
                resultListener = SetQualityResultListener(result)
            )
        } catch (e: NoSuchElementException) {
            // Locale.ENGLISH keeps the digits in the message ASCII whatever the device locale is.
            result.error(ERROR_CODE_EMPTY, String.format(Locale.ENGLISH, "Error setting video quality to %dp. Resolution not supported", videoQuality), null)
        }
    }

    private fun getQuality(result: MethodChannel.Result) {
        elementsPlayer.getQuality(resultListener = GetQualityResultListener(result))
    }

    // endregion

    // region Advertising

    private fun disableAdvertising(result: MethodChannel.Result) {
        // DisableAdvertisingResultListener completes result with an error when the player reports
        // a BaseAPIException.
        elementsPlayer.disableAdvertising(resultListener = DisableAdvertisingResultListener(result))
    }

    private fun enableAdvertising(result: MethodChannel.Result) {
        elementsPlayer.enableAdvertising(resultListener = EnableAdvertisingResultListener(result))
    }

    private fun setMacros(macrosJsonString: String, result: MethodChannel.Result) {
        try {
            // org.json parses the string; malformed text, or JSON whose top level is not an
            // object, such as "[1]", throws JSONException and gets the fixed message below.
            val json = JSONObject(macrosJsonString)
            elementsPlayer.setMacros(json, resultListener = SetMacrosResultListener(result))
        } catch (e: JSONException) {
            result.error(ERROR_CODE_EMPTY, "Could not cast String to JSONObject", null)
        }
    }

    private fun setPreRollBreak(seconds: Int, result: MethodChannel.Result) {
        // seconds is passed through unchanged; no range check is applied here.
        elementsPlayer.setPreRollBreak(
            seconds = seconds,
            resultListener = SetPreRollBreakResultListener(result)
        )
    }

    private fun setPostRollBreak(seconds: Int, result: MethodChannel.Result) {
        elementsPlayer.setPostRollBreak(
            seconds = seconds,
            resultListener = SetPostRollBreakResultListener(result)
        )
    }

    // endregion

    // region Video Details

    private fun getVideoDetails(result: MethodChannel.Result) {
        elementsPlayer.getVideoDetails(resultListener = GetVideoDetailsResultListener(result))
    }

    private fun getVideoCurrentPosition(result: MethodChannel.Result) {
        elementsPlayer.getVideoCurrentPosition(resultListener = GetVideoCurrentPositionResultListener(result))
    }

    private fun getVideoDuration(result: MethodChannel.Result) {
        elementsPlayer.getVideoDuration(resultListener = GetVideoDurationResultListener(result))
    }

    private fun getVideoIndex(result: MethodChannel.Result) {
        elementsPlayer.getVideoIndex(resultListener = GetVideoIndexResultListener(result))
    }

    private fun setVideoIndex(index: Int, result: MethodChannel.Result) {
        // The index is forwarded as received; the listener reports any failure from the player.
        elementsPlayer.setVideoIndex(index, resultListener = SetVideoIndexResultListener(result))
    }

    // endregion

    // region ABR

    private fun setAutoQuality(result: MethodChannel.Result) {
        elementsPlayer.setAutoQuality(resultListener = SetAutoQualityResultListener(result))
    }

    private fun getAvailableQualities(result: MethodChannel.Result) {
        elementsPlayer.getAvailableQualities(resultListener = GetAvailableQualitiesResultListener(result))
    }

    // endregion

    // region Fullscreen and Subtitles

    private fun toggleFullscreen(result: MethodChannel.Result) {
        elementsPlayer.toggleFullScreen(resultListener = ToggleFullscreenResultListener(result))
    }

    private fun toggleSubtitles(shouldShow: Boolean, result: MethodChannel.Result) {
        // The Boolean from Dart picks the subtitle state directly rather than flipping the current
        // one.
        elementsPlayer.toggleSubtitles(shouldShow, resultListener = ToggleSubtitlesResultListener(result))
    }

    private fun getSubtitles(result: MethodChannel.Result) {
        elementsPlayer.getSubtitles(resultListener = GetSubtitlesResultListener(result))
    }

    private fun setSubtitle(trackJsonString: String, result: MethodChannel.Result) {
        try {
            // Unlike setElementsConfig, this catches only SerializationException, so any other
            // exception type leaves onMethodCall uncaught.
            val json = Json { prettyPrint = true }
            // The string must decode into the Track shape; missing required fields or unknown keys
            // raise SerializationException.
            val track = json.decodeFromString<Track>(trackJsonString)

            elementsPlayer.setSubtitle(track, resultListener = SetSubtitleResultListener(result))
        } catch (e: SerializationException) {
            result.error(ERROR_CODE_EMPTY, e.message, null)
        }
    }

    // endregion

    // region Event Listeners

    private fun listenFor(event: String, once: Boolean, result: MethodChannel.Result) {
        // An unknown event name throws NoSuchElementException and is returned as an error; on
        // success the result completes with null.
        try {
            val connatixEvent = EventType.fromString(event)
            elementsPlayer.listenFor(connatixEvent, once)
            result.success(null)
        } catch (e: NoSuchElementException) {
            result.error(ERROR_CODE_EMPTY, e.message, null)
        }
    }

    /**
     * Every name is converted before any is registered, so one unknown name rejects the whole
     * list. For example, [a, bad, c] returns an error for bad and adds no listeners.
     */
    private fun listenForMore(events: List<String>, result: MethodChannel.Result) {
        val eventTypeList = mutableListOf<EventType>()

        for (event in events) {
            try {
                val eventType = EventType.fromString(event)
                eventTypeList.add(eventType)
            } catch (e: Exception) {
                result.error(ERROR_CODE_EMPTY, e.message, null)
                // Returning here stops the success call below from completing result a second
                // time.
                return
            }
        }

        // An empty list passes the loop untouched, reaches the player as an empty list and still
        // reports success.
        elementsPlayer.listenForMore(eventTypeList)
        result.success(null)
    }

    private fun listenForAllEvents() {
        elementsPlayer.listenForAllEvents()
    }

    private fun remove(event: String, result: MethodChannel.Result) {
        // Unknown names are reported as errors; a successful removal replies with null.
        try {
            val connatixEvent = EventType.fromString(event)
            elementsPlayer.remove(connatixEvent)
            result.success(null)
        } catch (e: NoSuchElementException) {
            result.error(ERROR_CODE_EMPTY, e.message, null)
        }
    }

    private fun removeAllEvents() {
        elementsPlayer.removeAllEvents()
    }

    // endregion

    override fun receivedHTMLString(html: String) {}

    /**
     * Connection changes are not forwarded to Dart; like receivedHTMLString, this body is empty
     * and only fulfils the listener interface.
     */
    override fun onConnectionChange(isConnected: Boolean) {}
}

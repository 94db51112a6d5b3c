/*
 * Exposes the Elements video player API on top of ConnatixPlayer. Playback, volume, quality,
 * advertising, macro and ad-break calls forward unchanged to the base class. Elements-only getters
 * build a script with JSElementsAPI and pass it, a parser for the returned string and the
 * listener's onResult to getFromJavascript. Their trailing lambda wraps a failure in the matching
 * ElementsAPIException subtype for onException. Setters pass their script to injectJavascriptFor,
 * and a null listener is allowed there.
 */
package com.quadator.connatixplayersdk.external

import android.content.Context
import com.quadator.connatixplayersdk.internal.extensions.getFromJavascript
import com.quadator.connatixplayersdk.internal.extensions.injectJavascriptFor
import com.quadator.connatixplayersdk.internal.jsapi.JSElementsAPI
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Passed as the first argument of every ElementsAPIException built here.
 */
private const val TAG = "ElementsPlayer"
private const val JS_NULL = "null"

/**
 * The Elements (video) player. The getters read the value that the player's script returns; a
 * console error of the script goes to the listener instead, as ConnatixPlayer dispatches it.
 */
class ElementsPlayer(context: Context, listener: ConnatixPlayerListener?) : ConnatixPlayer(context, listener), ElementsAPI {

    // Callers name each listener resultListener.
    override fun play(resultListener: PlayListener?) = super.play(resultListener)

    /**
     * Each of these forwards to ConnatixPlayer's implementation with the same arguments, so the
     * ElementsAPI member resolves to the base behaviour.
     */
    override fun pause(resultListener: PauseListener?) = super.pause(resultListener)

    override fun setVolume(volume: Float, resultListener: SetVolumeListener?) = super.setVolume(volume, resultListener)

    override fun setQuality(videoQuality: VideoQuality, resultListener: SetQualityListener?) = super.setQuality(videoQuality, resultListener)

    override fun getQuality(resultListener: GetQualityListener) = super.getQuality(resultListener)

    override fun disableAdvertising(resultListener: DisableAdvertisingListener?) = super.disableAdvertising(resultListener)

    override fun enableAdvertising(resultListener: EnableAdvertisingListener?) = super.enableAdvertising(resultListener)

    override fun setMacros(macros: JSONObject, resultListener: SetMacrosListener?) = super.setMacros(macros, resultListener)

    override fun setPreRollBreak(seconds: Int, resultListener: SetPreRollBreakListener?) = super.setPreRollBreak(seconds, resultListener)

    override fun setPostRollBreak(seconds: Int, resultListener: SetPostRollBreakListener?) = super.setPostRollBreak(seconds, resultListener)

    override fun getVideoDetails(resultListener: GetVideoDetailsListener) {
        // The string is parsed with the default Json, which throws on keys that VideoDescription
        // does not declare; that failure becomes GetVideoDetailsDecodeError.
        getFromJavascript(resultListener, JSElementsAPI.getVideoDetails(), { Json.decodeFromString<VideoDescription>(it) }, resultListener::onResult) {
            resultListener.onException(ElementsAPIException.GetVideoDetailsDecodeError(TAG, it))
        }
    }

    override fun getVideoCurrentPosition(resultListener: GetVideoCurrentPositionListener) {
        getFromJavascript(resultListener, JSElementsAPI.getVideoCurrentPosition(), String::toDouble, resultListener::onResult) {
            resultListener.onException(ElementsAPIException.GetVideoCurrentPositionCastError(TAG, it))
        }
    }

    override fun getVideoDuration(resultListener: GetVideoDurationListener) {
        getFromJavascript(resultListener, JSElementsAPI.getVideoDuration(), String::toDouble, resultListener::onResult) {
            resultListener.onException(ElementsAPIException.GetVideoDurationCastError(TAG, it))
        }
    }

    override fun getVideoIndex(resultListener: GetVideoIndexListener) {
        // String::toInt rejects a fractional string, so "3.0" fails with NumberFormatException
        // while "3" yields 3.
        getFromJavascript(resultListener, JSElementsAPI.getVideoIndex(), String::toInt, resultListener::onResult) {
            resultListener.onException(ElementsAPIException.GetVideoIndexCastError(TAG, it))
        }
    }

    override fun setVideoIndex(index: Int, resultListener: SetVideoIndexListener?) {
        injectJavascriptFor(resultListener, JSElementsAPI.setVideoIndex(index))
    }

    override fun getAvailableQualities(resultListener: GetVideoAvailableQualitiesListener) {
        // Two steps can fail. For "[720,1080]", decoding gives the list [720, 1080], and each
        // element is then mapped through VideoQuality.fromInt.
        val parse = { result: String -> Json.decodeFromString<List<Int>>(result).map { VideoQuality.fromInt(it) } }
        getFromJavascript(resultListener, JSElementsAPI.getAvailableQualities(), parse, resultListener::onResult) {
            // fromInt rejects a value with NoSuchElementException; anything else failed to decode.
            resultListener.onException(
                if (it is NoSuchElementException) ElementsAPIException.GetAvailableQualitiesCastError(TAG, it)
                else ElementsAPIException.GetAvailableQualitiesDecodeError(TAG, it)
            )
        }
    }

    override fun getSubtitles(resultListener: GetSubtitlesListener) {
        getFromJavascript(resultListener, JSElementsAPI.getSubtitles(), { Json.decodeFromString<List<Track>>(it) }, resultListener::onResult) {
            resultListener.onException(ElementsAPIException.GetSubtitlesDecodeError(TAG, it))
        }
    }

    override fun setAutoQuality(resultListener: SetAutoQualityListener?) {
        injectJavascriptFor(resultListener, JSElementsAPI.setAutoQuality())
    }

    override fun setSubtitle(track: Track, resultListener: SetSubtitleListener?) {
        // The track is encoded to a JSON string with the default Json before being placed into the
        // script.
        injectJavascriptFor(resultListener, JSElementsAPI.setSubtitle(Json.encodeToString(track)))
    }

    override fun toggleSubtitles(shouldShow: Boolean, resultListener: ToggleSubtitlesListener?) {
        // shouldShow is used to build the script and is also passed as an extra argument to
        // injectJavascriptFor.
        injectJavascriptFor(resultListener, JSElementsAPI.toggleSubtitles(shouldShow), shouldShow)
    }

    override fun toggleFullScreen(resultListener: ToggleFullscreenListener?) {
        injectJavascriptFor(resultListener, JSElementsAPI.toggleFullScreen())
    }
}

/*
 * Turns each Playspace call into a script from JSPlayspaceAPI that runs in the player. Setters
 * pass that script and their listener to injectJavascriptFor. Most getters go through
 * getFromJavascript instead. They pass a converter from the returned text to a typed value and the
 * listener's onResult. A last lambda turns what it receives into a PlayspaceAPIException for
 * onException.
 */
package com.quadator.connatixplayersdk.external

import android.content.Context
import com.quadator.connatixplayersdk.internal.extensions.getFromJavascript
import com.quadator.connatixplayersdk.internal.extensions.injectJavascriptFor
import com.quadator.connatixplayersdk.internal.jsapi.JSPlayspaceAPI
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

private const val JS_NULL = "null"

/**
 * Goes into every PlayspaceAPIException built in this class.
 */
private const val TAG = "PlayspacePlayer"

/**
 * The Playspace (story) player. The getters read the value that the player's script returns; a
 * console error of the script goes to the listener instead, as ConnatixPlayer dispatches it.
 */
class PlayspacePlayer(context: Context, listener: ConnatixPlayerListener?) : ConnatixPlayer(context, listener), PlayspaceAPI {

    override fun setStoryPosition(index: Int, listener: SetStoryPositionListener?) {
        injectJavascriptFor(listener, JSPlayspaceAPI.setStoryPosition(index))
    }

    override fun setCtaLabel(slideIndex: Int, label: String, listener: SetCtaLabelListener?) {
        injectJavascriptFor(listener, JSPlayspaceAPI.setCtaLabel(slideIndex, label), slideIndex, label)
    }

    override fun setLayout(layoutType: StoryLayout, listener: SetLayoutListener?) {
        // Sends the text of layoutType.value. getLayout reads that value back with toInt and
        // StoryLayout.fromInt.
        injectJavascriptFor(listener, JSPlayspaceAPI.setLayout(layoutType.value.toString()))
    }

    override fun getStoryPosition(listener: GetStoryPositionListener) {
        // String::toInt throws NumberFormatException on text that is not a plain integer, such as
        // "2.0" or "null".
        getFromJavascript(listener, JSPlayspaceAPI.getStoryPosition(), String::toInt, listener::onResult) {
            listener.onException(PlayspaceAPIException.GetStoryPositionCastError(TAG, it))
        }
    }

    /**
     * Unlike the other getters, this one has no decode step and no exception mapping.
     * removeSurrounding strips a quote only when both ends have one, so "abc" in quotes gives abc,
     * and unquoted text stays as it is.
     */
    override fun getStoryId(listener: GetStoryIdListener) {
        // The script's value is a JSON string, quotes included.
        injectJavascriptFor(listener, JSPlayspaceAPI.getStoryId()) { listener.onResult(it.removeSurrounding("\"")) }
    }

    override fun getStoryMetadata(listener: GetStoryMetadataListener) {
        // Expects a JSON array of StoryMetadata objects. The default Json configuration rejects
        // keys that StoryMetadata does not declare.
        getFromJavascript(listener, JSPlayspaceAPI.getStoryMetadata(), { Json.decodeFromString<List<StoryMetadata>>(it) }, listener::onResult) {
            listener.onException(PlayspaceAPIException.GetStoryMetadataDecodeError(TAG, it))
        }
    }

    override fun getLayout(listener: GetLayoutListener) {
        // The text is first read as an Int, so "1" becomes 1, and then mapped by
        // StoryLayout.fromInt.
        getFromJavascript(listener, JSPlayspaceAPI.getLayout(), { StoryLayout.fromInt(it.toInt()) }, listener::onResult) {
            listener.onException(PlayspaceAPIException.GetLayoutCastError(TAG, it))
        }
    }

    override fun getStoryTimeline(listener: GetStoryTimelineListener) {
        // Expects a JSON array of integers such as [0, 5, 12]. A JSON null does not decode into
        // this non-null List.
        getFromJavascript(listener, JSPlayspaceAPI.getStoryTimeline(), { Json.decodeFromString<List<Int>>(it) }, listener::onResult) {
            listener.onException(PlayspaceAPIException.GetStoryTimelineDecodeError(TAG, it))
        }
    }
}

package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.GetSubtitlesListener
import com.quadator.connatixplayersdk.external.Track

import io.flutter.plugin.common.MethodChannel

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Answers Dart with the player's subtitles as JSON text, or forwards its failure with an empty
 * error code.
 */
internal class GetSubtitlesResultListener(private val result: MethodChannel.Result) : GetSubtitlesListener {
    /**
     * The default Json needs Track to be serializable. Dart gets one string and decodes it itself,
     * and an empty list arrives as "[]".
     */
    override fun onResult(tracks: List<Track>) {
        result.success(Json.encodeToString(tracks))
    }

    /**
     * The message may be all Dart gets, since the code is empty and the details are null.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

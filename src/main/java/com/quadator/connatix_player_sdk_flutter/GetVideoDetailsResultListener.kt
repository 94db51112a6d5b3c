package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.GetVideoDetailsListener
import com.quadator.connatixplayersdk.external.VideoDescription

import io.flutter.plugin.common.MethodChannel

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Answers Dart with the player's video details as JSON text, or forwards its failure with an empty
 * error code.
 */
internal class GetVideoDetailsResultListener(private val result: MethodChannel.Result) : GetVideoDetailsListener {
    /**
     * The default Json leaves out properties that equal their default values, because its
     * encodeDefaults is false. Dart must therefore allow for those keys being absent.
     */
    override fun onResult(videoDetails: VideoDescription) {
        result.success(Json.encodeToString(videoDetails))
    }

    /**
     * The failure reaches Dart as a PlatformException with code "" and null details.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

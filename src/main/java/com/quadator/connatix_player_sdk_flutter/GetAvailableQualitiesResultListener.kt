package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.GetVideoAvailableQualitiesListener
import com.quadator.connatixplayersdk.external.VideoQuality

import io.flutter.plugin.common.MethodChannel

/**
 * Answers Dart with the player's available qualities, or forwards its failure with an empty error code.
 */
internal class GetAvailableQualitiesResultListener(private val result: MethodChannel.Result) : GetVideoAvailableQualitiesListener {
    /**
     * Dart receives each quality's value in the same order, not the VideoQuality objects. An empty
     * list is still a success, answered with an empty list.
     */
    override fun onResult(videoAvailableQualities: List<VideoQuality>) {
        result.success(videoAvailableQualities.map { it.value })
    }

    /**
     * Dart's call throws a PlatformException with code "", this exception's message and null
     * details.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.GetQualityListener
import com.quadator.connatixplayersdk.external.VideoQuality

import io.flutter.plugin.common.MethodChannel

/**
 * Answers Dart with the player's quality, or forwards its failure with an empty error code.
 */
internal class GetQualityResultListener(private val result: MethodChannel.Result) : GetQualityListener {
    /**
     * Only the quality's value goes over the channel, so Dart never sees the VideoQuality object.
     */
    override fun onResult(videoQuality: VideoQuality) {
        result.success(videoQuality.value)
    }

    /**
     * On the Dart side this becomes a PlatformException whose code is the empty string.
     */
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

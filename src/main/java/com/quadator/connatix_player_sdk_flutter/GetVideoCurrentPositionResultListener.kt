package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.GetVideoCurrentPositionListener

import io.flutter.plugin.common.MethodChannel

/**
 * Answers Dart with the player's current position, or forwards its failure with an empty error code.
 */
internal class GetVideoCurrentPositionResultListener(private val result: MethodChannel.Result) : GetVideoCurrentPositionListener {
    /**
     * The Double is sent unchanged and arrives in Dart as a double.
     */
    override fun onResult(videoCurrentPosition: Double) {
        result.success(videoCurrentPosition)
    }

    /**
     * Dart sees a PlatformException with an empty code and no details, carrying only this message.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.GetVideoDurationListener

import io.flutter.plugin.common.MethodChannel

/**
 * Answers Dart with the player's duration, or forwards its failure with an empty error code.
 */
internal class GetVideoDurationResultListener(private val result: MethodChannel.Result) : GetVideoDurationListener {
    /**
     * The duration is passed on as the Double the player gave.
     */
    override fun onResult(videoDuration: Double) {
        result.success(videoDuration)
    }

    /**
     * Dart's call throws a PlatformException whose code is empty and whose details are null.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

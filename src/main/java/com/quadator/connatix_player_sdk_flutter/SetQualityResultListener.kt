package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.SetQualityListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's quality failure to Dart with an empty error code.
 */
internal class SetQualityResultListener(private val result: MethodChannel.Result) : SetQualityListener {
    /**
     * Replies only when the quality cannot be set, with an empty error code.
     */
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

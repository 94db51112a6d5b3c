package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.PlayListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's play failure to Dart with an empty error code.
 */
internal class PlayResultListener(private val result: MethodChannel.Result) : PlayListener {
    /**
     * Only a failure is answered through this listener. It has no success call.
     */
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

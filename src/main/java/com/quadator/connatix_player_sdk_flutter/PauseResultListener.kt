package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.PauseListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's pause failure to Dart with an empty error code.
 */
internal class PauseResultListener(private val result: MethodChannel.Result) : PauseListener {
    /**
     * This listener only ever replies on failure. Nothing here calls success.
     */
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

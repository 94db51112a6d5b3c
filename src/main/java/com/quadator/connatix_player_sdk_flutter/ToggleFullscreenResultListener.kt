package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.ToggleFullscreenListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's fullscreen failure to Dart with an empty error code.
 */
internal class ToggleFullscreenResultListener(private val result: MethodChannel.Result) : ToggleFullscreenListener {
    /**
     * This listener answers Dart only on failure, with an empty error code.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.SetPreRollBreakListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's pre-roll break failure to Dart with an empty error code.
 */
internal class SetPreRollBreakResultListener(private val result: MethodChannel.Result) : SetPreRollBreakListener {
    /**
     * This listener never calls success. A failure reaches Dart with an empty code.
     */
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.SetVideoIndexListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's video index failure to Dart with an empty error code.
 */
internal class SetVideoIndexResultListener(private val result: MethodChannel.Result) : SetVideoIndexListener {
    /**
     * A failure is the only reply made here, with code "" and the exception's message.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

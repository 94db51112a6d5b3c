package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.SetSubtitleListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's subtitle failure to Dart with an empty error code.
 */
internal class SetSubtitleResultListener(private val result: MethodChannel.Result) : SetSubtitleListener {
    /**
     * Only a failure replies. Dart gets the message and null details.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

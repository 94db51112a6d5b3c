package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.SetMacrosListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's macros failure to Dart with an empty error code.
 */
internal class SetMacrosResultListener(private val result: MethodChannel.Result) : SetMacrosListener {
    /**
     * Replies on failure only. The error carries the exception's message and null details.
     */
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

/*
 * Converts a failure from the player's disable-advertising request into a Flutter error: the
 * pending result gets an empty code and the exception's message.
 */
package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.DisableAdvertisingListener

import io.flutter.plugin.common.MethodChannel

internal class DisableAdvertisingResultListener(private val result: MethodChannel.Result) : DisableAdvertisingListener {
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

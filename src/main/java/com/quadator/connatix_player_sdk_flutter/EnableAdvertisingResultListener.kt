/*
 * Converts a failure from the player's enable-advertising request into a Flutter error: the
 * pending result gets an empty code and the exception's message.
 */
package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.EnableAdvertisingListener

import io.flutter.plugin.common.MethodChannel

internal class EnableAdvertisingResultListener(private val result: MethodChannel.Result) : EnableAdvertisingListener {
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

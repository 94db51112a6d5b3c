package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.SetVolumeListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's volume failure to Dart with an empty error code.
 */
internal class SetVolumeResultListener(private val result: MethodChannel.Result) : SetVolumeListener {
    /**
     * Replies on failure only. The Result gets no success call from this listener.
     */
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

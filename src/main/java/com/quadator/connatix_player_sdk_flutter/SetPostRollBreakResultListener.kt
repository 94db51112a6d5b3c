package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.BaseAPIException
import com.quadator.connatixplayersdk.external.SetPostRollBreakListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's post-roll break failure to Dart with an empty error code.
 */
internal class SetPostRollBreakResultListener(private val result: MethodChannel.Result) : SetPostRollBreakListener {
    /**
     * Only a failure is sent back, as a PlatformException with code "".
     */
    override fun onException(exception: BaseAPIException) {
        result.error("", exception.message, null)
    }
}

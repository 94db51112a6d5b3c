package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.SetAutoQualityListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's auto quality failure to Dart with an empty error code.
 */
internal class SetAutoQualityResultListener(private val result: MethodChannel.Result) : SetAutoQualityListener {
    /**
     * Only the failure case replies. Dart sees a PlatformException with an empty code.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

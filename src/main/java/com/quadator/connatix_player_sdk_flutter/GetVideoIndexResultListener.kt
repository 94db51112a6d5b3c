package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.GetVideoIndexListener

import io.flutter.plugin.common.MethodChannel

/**
 * Answers Dart with the player's video index, or forwards its failure with an empty error code.
 */
internal class GetVideoIndexResultListener(private val result: MethodChannel.Result) : GetVideoIndexListener {
    /**
     * The index is an Int, which arrives in Dart as an int.
     */
    override fun onResult(index: Int) {
        result.success(index)
    }

    /**
     * There is no error code to branch on in Dart, only the message.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

package com.quadator.connatix_player_sdk_flutter

import com.quadator.connatixplayersdk.external.ElementsAPIException
import com.quadator.connatixplayersdk.external.ToggleSubtitlesListener

import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the player's subtitles failure to Dart with an empty error code.
 */
internal class ToggleSubtitlesResultListener(private val result: MethodChannel.Result) : ToggleSubtitlesListener {
    /**
     * Only a failure is forwarded. Nothing here calls success on the Result.
     */
    override fun onException(exception: ElementsAPIException) {
        result.error("", exception.message, null)
    }
}

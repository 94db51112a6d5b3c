/*
 * Turns the script's quality result into a VideoQuality or an error for the listener, then always
 * dequeues the player's console-listener queue.
 */
package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.JSResultListener

class GetQualityResultListener(
    private val listener: GetQualityListener,
    private val player: ConnatixPlayer
): JSResultListener<String> {

    override fun onResult(result: String) {
        // The literal text "null" is reported as the image-story error, not parsed as a number.
        if (result != "null") {
            try {
                // For example, "720" is parsed to 720 and passed to fromInt; text such as "abc"
                // throws, and the exception is wrapped as GetQualityCastError.
                listener.onResult(VideoQuality.fromInt(result.toInt()))
            } catch (e: Exception) {
                listener.onException(BaseAPIException.GetQualityCastError("ConnatixPlayer", e))
            }
        } else {
            listener.onException(BaseAPIException.GetQualityPlayspaceImageStoryError("ConnatixPlayer"))
        }
        player.jsConsoleListenerQueue.dequeue()
    }
}

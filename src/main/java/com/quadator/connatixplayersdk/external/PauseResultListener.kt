/*
 * Handles a pause script result by dequeuing one entry from the player's console-listener queue,
 * only when a listener exists.
 */
package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.JSResultListener

class PauseResultListener(
    private val listener: PauseListener?,
    private val player: ConnatixPlayer
) : JSResultListener<String> {

    override fun onResult(result: String) {
        listener?.let {
            player.jsConsoleListenerQueue.dequeue()
        }
    }
}

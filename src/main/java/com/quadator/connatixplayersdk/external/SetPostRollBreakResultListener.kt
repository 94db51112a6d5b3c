/*
 * Handles a set-post-roll-break script result by dequeuing one entry from the player's
 * console-listener queue, only when a listener exists.
 */
package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.JSResultListener

class SetPostRollBreakResultListener(
    private val listener: SetPostRollBreakListener?,
    private val player: ConnatixPlayer
) : JSResultListener<String> {

    override fun onResult(result: String) {
        listener?.let {
            player.jsConsoleListenerQueue.dequeue()
        }
    }
}

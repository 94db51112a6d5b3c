/*
 * Adds a connection-type update to the player. It queues a console listener carrying the type's
 * value when a listener is given, then injects the JSBaseAPI script built from that value. It
 * removes the queue head when the script's result arrives.
 */
package com.quadator.connatixplayersdk.internal.extensions

import com.quadator.connatixplayersdk.external.ConnatixPlayer
import com.quadator.connatixplayersdk.internal.JSResultListener
import com.quadator.connatixplayersdk.internal.jsapi.JSBaseAPI
import com.quadator.connatixplayersdk.internal.models.ConnectionType

internal fun ConnatixPlayer.updateConnectionType(type: ConnectionType, listener: UpdateConnectionTypeListener?) {
    // Enqueue and dequeue are both gated on the listener, so a null listener leaves the queue
    // untouched.
    if (listener != null) jsConsoleListenerQueue.enqueue(ConnatixPlayer.ConsoleListener(listener, type.value))
    injectJavascript(
        JSBaseAPI.updateConnectionType(
            connectionType = type.value
        ),
        object : JSResultListener<String> {
            override fun onResult(result: String) {
                if (listener != null) jsConsoleListenerQueue.dequeue()
            }
        }
    )
}

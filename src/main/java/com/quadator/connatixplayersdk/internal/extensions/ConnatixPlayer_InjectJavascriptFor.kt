package com.quadator.connatixplayersdk.internal.extensions

import com.quadator.connatixplayersdk.external.ConnatixPlayer
import com.quadator.connatixplayersdk.internal.JSResultListener

/**
 * Queues the listener for a console error of the script, with the parameters its exception
 * reports, then injects the script. The script's value reaches onResult only while the listener
 * is still first in the queue, that is when no console error has answered it already.
 */
internal fun ConnatixPlayer.injectJavascriptFor(
    listener: Any?,
    script: String,
    firstParam: Any? = null,
    secondParam: Any? = null,
    onResult: (String) -> Unit = {},
) {
    // A null listener queues nothing. The check below then fails, so onResult never runs for it.
    if (listener != null) jsConsoleListenerQueue.enqueue(ConnatixPlayer.ConsoleListener(listener, firstParam, secondParam))
    injectJavascript(
        script,
        object : JSResultListener<String> {
            override fun onResult(result: String) {
                // The listener must equal the head of the queue. If a console error already
                // dequeued this entry, or another entry is first, the script's value is dropped.
                if (listener != null && jsConsoleListenerQueue.first()?.listener == listener) {
                    jsConsoleListenerQueue.dequeue()
                    onResult(result)
                }
            }
        }
    )
}

/**
 * Injects a getter's script and hands the listener its parsed value, or the parse failure.
 */
internal fun <T> ConnatixPlayer.getFromJavascript(
    listener: Any,
    script: String,
    parse: (String) -> T,
    onValue: (T) -> Unit,
    onParseError: (Exception) -> Unit,
) {
    injectJavascriptFor(listener, script) {
        val value = try {
            parse(it)
        } catch (e: Exception) {
            // A parse failure goes to onParseError, and onValue is not called.
            return@injectJavascriptFor onParseError(e)
        }
        onValue(value)
    }
}

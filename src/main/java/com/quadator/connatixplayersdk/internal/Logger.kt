/*
 * Single static logging entry point taking a level, a tag and nullable content.
 */
package com.quadator.connatixplayersdk.internal

internal class Logger {
    companion object {
        // Intentionally a no-op.
        internal fun log(level: LogLevel, tag: String, content: String?) {
        }
    }
}

package com.quadator.connatixplayersdk.internal

internal class Logger {
    companion object {
        // Intentionally a no-op.
        internal fun log(logLevel: LogLevel, tag: String, message: String) {
        }
    }
}

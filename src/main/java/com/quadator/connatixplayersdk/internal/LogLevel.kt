/*
 * Three log severities, each mapped by an exhaustive when to an emoji marker.
 */
package com.quadator.connatixplayersdk.internal

internal enum class LogLevel {
    WARNING, DEBUG, ERROR;

    internal val emoji: String
        get() {
            return when (this) {
                WARNING -> "⚠️"
                DEBUG -> "🔨"
                ERROR -> "🔴"
            }
        }
}

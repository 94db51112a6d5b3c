/*
 * Runnable that makes one HTTP request to the given URL to signal early player initialization and
 * logs the outcome. It then quits the handler thread it was given. Every Exception is caught
 * inside run, so the quit call is reached on every path, including failed connections.
 */
package com.quadator.connatixplayersdk.external

import android.os.HandlerThread

import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger

import java.net.HttpURLConnection
import java.net.URL

class EarliestPlayerInitSignal(
    private val url: URL,
    private val handlerThread: HandlerThread
): Runnable {
    override fun run() {
        var connection: HttpURLConnection? = null
        try {
            val urlConnection = url.openConnection()
            // A URL whose scheme does not produce an HTTP connection, such as a file URL, is
            // logged as an error, and no request is made.
            if (urlConnection is HttpURLConnection) {
                connection = urlConnection
                connection.connect()
                // The error-stream check comes first, so the status range is examined only when
                // that stream is null.
                if (connection.errorStream != null) {
                    Logger.log(
                        level = LogLevel.ERROR,
                        tag = "ConnatixPlayer",
                        content = "Error signaling earliest player initialization"
                    )
                } else {
                    // Any 2xx status, such as 200 or 204, counts as success; any other status is
                    // logged as a failure.
                    if (connection.responseCode in 200..299) {
                        Logger.log(
                            level = LogLevel.DEBUG,
                            tag = "ConnatixPlayer",
                            content = "Successfully signalled earliest player initialization"
                        )
                    } else {
                        Logger.log(
                            level = LogLevel.ERROR,
                            tag = "ConnatixPlayer",
                            content = "Failed to signal earliest player initialization"
                        )
                    }
                }
            } else {
                Logger.log(
                    level = LogLevel.ERROR,
                    tag = "ConnatixPlayer",
                    content = "Failed to cast URLConnection to HttpURLConnection"
                )
            }
        } catch (e: Exception) {
            Logger.log(
                level = LogLevel.ERROR,
                tag = "ConnatixPlayer",
                content = "Failed to signal earliest player initialization: $e"
            )
        }
        // Runs after both the try and the catch, so the thread is quit whatever the outcome.
        handlerThread.quit()
    }
}

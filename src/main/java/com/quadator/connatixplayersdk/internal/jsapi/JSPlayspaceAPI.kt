/*
 * Builds JavaScript statement strings for the playspace player but does not run them. Ten calls
 * delegate to JSBaseAPI and match the elements builder. The others set or read the story position,
 * layout, call-to-action labels and story metadata on the global named by Constants.jsPlayer.
 */
package com.quadator.connatixplayersdk.internal.jsapi

import com.quadator.connatixplayersdk.internal.Constants

internal class JSPlayspaceAPI {
    companion object {
        const val player = Constants.jsPlayer

        fun play(): String {
            return JSBaseAPI.play()
        }

        fun pause(): String {
            return JSBaseAPI.pause()
        }

        fun setVolume(volume: Float): String {
            return JSBaseAPI.setVolume(volume)
        }

        fun setQuality(quality: Int): String {
            return JSBaseAPI.setQuality(quality)
        }

        fun getQuality(): String {
            return JSBaseAPI.getQuality()
        }

        fun disableAdvertising(): String {
            return JSBaseAPI.disableAdvertising()
        }

        fun enableAdvertising(): String {
            return JSBaseAPI.enableAdvertising()
        }

        fun setMacros(macros: String): String {
            return JSBaseAPI.setMacros(macros)
        }

        fun setPreRollBreak(seconds: Int): String {
            return JSBaseAPI.setPreRollBreak(seconds)
        }

        fun setPostRollBreak(seconds: Int): String {
            return JSBaseAPI.setPostRollBreak(seconds)
        }

        /**
         * Example: setStoryPosition(3) yields window.player.setStoryPosition(3);
         */
        fun setStoryPosition(index: Int): String {
            return "$player.setStoryPosition($index);"
        }

        /**
         * The layout is inserted unquoted, so it must already be a JS expression such as a quoted
         * string.
         */
        fun setLayout(layout: String): String {
            return "$player.setLayout($layout);"
        }

        /**
         * Backslashes are doubled before quotes are escaped; in the other order the backslash
         * added before each quote would itself be doubled and the quote would end the string
         * early.
         */
        fun setCtaLabel(slideIndex: Int, label: String): String {
            // Escape the label so it stays inside the single-quoted JS string literal
            val escapedLabel = label.replace("\\", "\\\\").replace("'", "\\'")
            // Example: slideIndex 1 with label a'b yields window.player.setCtaLabel(1, 'a\'b');
            return "$player.setCtaLabel($slideIndex, '$escapedLabel');"
        }

        fun getLayout(): String {
            return "$player.getLayout();"
        }

        fun getStoryId(): String {
            return "$player.getStoryId();"
        }

        fun getStoryMetadata(): String {
            return "$player.getStoryMetadata();"
        }

        fun getStoryPosition(): String {
            return "$player.getStoryPosition();"
        }

        fun getStoryTimeline(): String {
            return "$player.getStoryTimeline();"
        }
    }
}

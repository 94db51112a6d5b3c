/*
 * Builds JavaScript statement strings for the elements player but does not run them. The first ten
 * methods delegate to JSBaseAPI, so they produce the same scripts as the playspace builder for
 * those calls. The remaining methods call elements-specific functions on the global named by
 * Constants.jsPlayer.
 */
package com.quadator.connatixplayersdk.internal.jsapi

import com.quadator.connatixplayersdk.internal.Constants

internal class JSElementsAPI {
    companion object {
        /**
         * Every locally built call starts with this name; for example setVideoIndex(2) yields
         * window.player.setVideoIndex(2);
         */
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

        fun setVideoIndex(index: Int): String {
            return "$player.setVideoIndex($index);"
        }

        /**
         * The Boolean interpolates as the JS literal true or false.
         */
        fun toggleSubtitles(shouldShow: Boolean): String {
            return "$player.toggleSubtitles(${shouldShow});"
        }

        /**
         * The track text is inserted unquoted, so it must already be a valid JS expression such as
         * a quoted string; null produces a call with no argument.
         */
        fun setSubtitle(track: String? = null): String {
            return if (track != null) "$player.setSubtitle(${track});" else "$player.setSubtitle();"
        }

        /**
         * Getters emit only the call expression; the code that evaluates the string must read the
         * returned value.
         */
        fun getAvailableQualities(): String {
            return "$player.getAvailableQualities();"
        }

        fun getSubtitles(): String {
            return "$player.getSubtitles();"
        }

        fun getVideoCurrentPosition(): String {
            return "$player.getVideoCurrentPosition();"
        }

        fun getVideoDetails(): String {
            return "$player.getVideoDetails();"
        }

        fun getVideoDuration(): String {
            return "$player.getVideoDuration();"
        }

        fun getVideoIndex(): String {
            return "$player.getVideoIndex();"
        }

        fun setAutoQuality(): String {
            return "$player.setAutoQuality();"
        }

        /**
         * The JS method name is toggleFullscreen, with a lowercase s.
         */
        fun toggleFullScreen(): String {
            return "$player.toggleFullscreen();"
        }
    }
}

/*
 * Each statement is built with a string template, so arguments are pasted into the JS source
 * unquoted, in the form Kotlin prints them. Numbers therefore stay valid JS literals, and a macros
 * string must already be valid JS.
 */
package com.quadator.connatixplayersdk.internal.jsapi

import com.quadator.connatixplayersdk.internal.Constants

/**
 * Builds the JS statements shared by both players, each a call on window.player.
 */
internal class JSBaseAPI {
    companion object {
        const val player = Constants.jsPlayer

        fun play(): String {
            return "$player.play();"
        }

        fun pause(): String {
            return "$player.pause();"
        }

        fun setVolume(volume: Float): String {
            // Float prints in Kotlin's form, so 0.5f gives setVolume(0.5) and 1f gives
            // setVolume(1.0).
            return "$player.setVolume($volume);"
        }

        fun setQuality(quality: Int): String {
            return "$player.setQuality($quality);"
        }

        fun getQuality(): String {
            return "$player.getQuality();"
        }

        fun disableAdvertising(): String {
            return "$player.disableAdvertising();"
        }

        fun enableAdvertising(): String {
            return "$player.enableAdvertising();"
        }

        fun setMacros(macros: String): String {
            // The macros are a JSON object's text, inserted as a JS object literal.
            return "$player.setMacros($macros);"
        }

        fun setPreRollBreak(seconds: Int): String {
            return "$player.setPreRollBreak($seconds);"
        }

        fun setPostRollBreak(seconds: Int): String {
            return "$player.setPostRollBreak($seconds);"
        }

        fun updateConnectionType(connectionType: Int): String {
            return "$player.updateConnectionType($connectionType);"
        }
    }
}

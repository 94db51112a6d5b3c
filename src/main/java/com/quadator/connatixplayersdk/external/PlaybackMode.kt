package com.quadator.connatixplayersdk.external

/**
 * A playback mode for the player.
 *
 * @property [value] Integer value of the mode.
 */
enum class PlaybackMode(
    val value: Int
) {
    AUTO_PLAY(0),

    SCROLL_TO_PLAY(1),

    CLICK_TO_PLAY(2);

    companion object {
        fun fromInt(value: Int): PlaybackMode {
            // Throws NoSuchElementException when no mode has this value, e.g. 3.
            return values().first { it.value == value }
        }
    }
}

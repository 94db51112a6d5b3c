/*
 * Pairs each quality level with the integer in its name.
 */
package com.quadator.connatixplayersdk.external

enum class VideoQuality(val value: Int) {
    LOW_144P(144),
    LOW_240P(240),
    MEDIUM_360P(360),
    MEDIUM_480P(480),
    HIGH_720P(720),
    HIGH_1080P(1080);

    companion object {
        /**
         * Needs an exact match: 720 gives HIGH_720P, while 700 throws NoSuchElementException.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

/*
 * Story orientations keyed by integer code, with MIXED as 0.
 */
package com.quadator.connatixplayersdk.external

enum class StoryOrientation(val value: Int) {

    MIXED(0),
    PORTRAIT(1),
    LANDSCAPE(2);

    companion object {

        /**
         * Any unmatched code, for example 3, throws NoSuchElementException.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

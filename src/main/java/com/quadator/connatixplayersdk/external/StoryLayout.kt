/*
 * Story layouts, each keyed by an integer code.
 */
package com.quadator.connatixplayersdk.external

enum class StoryLayout(val value: Int) {

    PORTRAIT(0),
    LANDSCAPE(1);

    companion object {

        /**
         * Throws NoSuchElementException when no constant has the given code.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

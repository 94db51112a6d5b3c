/*
 * Pairs each track kind with an integer code from zero to two.
 */
package com.quadator.connatixplayersdk.external

enum class TrackType(val value: Int) {
    MANUAL_SUBTITLE(0),
    AUTO_GENERATED_SUBTITLE(1),
    CLOSED_CAPTIONS(2);

    companion object {
        /**
         * Scans all entries; an unmatched code such as 5 throws NoSuchElementException.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

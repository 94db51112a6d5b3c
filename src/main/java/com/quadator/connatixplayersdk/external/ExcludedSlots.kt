/*
 * Ad slot codes 0 to 2; fromInt throws NoSuchElementException for others.
 */
package com.quadator.connatixplayersdk.external

enum class ExcludedSlots(val value: Int) {
    PRE_ROLL(0),
    MID_ROLL(1),
    POST_ROLL(2);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

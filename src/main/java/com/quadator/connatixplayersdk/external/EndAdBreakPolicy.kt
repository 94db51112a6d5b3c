/*
 * Numeric policy codes 0 to 2; fromInt throws NoSuchElementException otherwise.
 */
package com.quadator.connatixplayersdk.external

enum class EndAdBreakPolicy(val value: Int) {
    HIDE(0),
    HOUSE_SCREEN(1),
    LOOP(2);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

/*
 * Integer-coded modes; fromInt throws NoSuchElementException for codes outside 0 to 2.
 */
package com.quadator.connatixplayersdk.external

enum class NextVideoMode(val value: Int) {
    LOOP(0),
    NEXT(1),
    STOP(2);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

/*
 * Maps logo placements to integer codes; fromInt reverses this and throws NoSuchElementException
 * for an unknown code.
 */
package com.quadator.connatixplayersdk.external

enum class LogoPosition(val value: Int) {
    NONE(0),
    CONTROL_BAR(1),
    BOTTOM_RIGHT(2),
    BOTTOM_LEFT(3),
    TOP_RIGHT(4),
    TOP_LEFT(5);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

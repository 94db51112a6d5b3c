package com.quadator.connatixplayersdk.external

/**
 * This class represents all the possible priorities of an ad.
 */
enum class Priority(val value: Int) {
    HOUSE(0),

    DEFAULT(1),

    PREFERRED(2),

    TOP(3);

    companion object {
        /**
         * Throws NoSuchElementException when no priority has this value, e.g. 4 or -1.
         */
        fun fromInt(value: Int) = Priority.values().first { it.value == value }
    }
}

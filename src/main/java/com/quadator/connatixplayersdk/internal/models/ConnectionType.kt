/*
 * Maps connection kinds to integer codes. fromInt throws NoSuchElementException for any code
 * outside 0 to 7.
 */
package com.quadator.connatixplayersdk.internal.models

internal enum class ConnectionType(val value: Int) {
    UNKNOWN(0),
    ETHERNET(1),
    WIFI(2),
    CELLULAR_UNKNOWN(3),
    CELLULAR_2G(4),
    CELLULAR_3G(5),
    CELLULAR_4G(6),
    CELLULAR_5G(7);

    companion object {
        internal fun fromInt(value: Int) = values().first { it.value == value }
    }

}

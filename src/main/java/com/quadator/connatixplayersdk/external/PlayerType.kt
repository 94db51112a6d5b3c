/*
 * Player kinds, each mapped to its own short string prefix.
 */
package com.quadator.connatixplayersdk.external

enum class PlayerType {
    ELEMENTS,
    PLAYSPACE;

    internal val prefix get() = when (this) {
        ELEMENTS -> "cnx"
        PLAYSPACE -> "cnxps"
    }
}

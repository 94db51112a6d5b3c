/*
 * Maps each player type to its script path, with the customer id added as the cid query parameter.
 */
package com.quadator.connatixplayersdk.internal

import com.quadator.connatixplayersdk.external.PlayerType

enum class API(val path: String) {
    elements(path = "//cd.connatix.com/connatix.player.omid.js"),
    playspace(path = "//cd.connatix.com/connatix.playspace.omid.js");

    companion object {
        /**
         * Example: PLAYSPACE with customerId 42 yields playspace.path followed by ?cid=42.
         */
        fun apiPathForPlayerType(type: PlayerType, customerId: String): String {
            return when(type) {
                PlayerType.ELEMENTS -> "${elements.path}?cid=$customerId"
                PlayerType.PLAYSPACE -> "${playspace.path}?cid=$customerId"
            }
        }
    }
}

/*
 * Shared string names: the JavaScript player global, the Android bridge interface name and two
 * player event names.
 */
package com.quadator.connatixplayersdk.internal

class Constants {
    companion object {
        const val jsPlayer = "window.player"
        const val androidSDKInterface = "androidSDKInterface"
        const val playerRenderedEventName = "playerRendered"
        const val playerLoadedEventName = "playerLoaded"
    }
}

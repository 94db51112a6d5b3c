/*
 * Builds one ElementsPlayerView for each Flutter platform-view request, passing the view id and
 * shared binary messenger; creation arguments are ignored.
 */
package com.quadator.connatix_player_sdk_flutter

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ElementsPlayerViewFactory(
    private val binaryMessenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // The context must be non-null, or the !! throws.
        return ElementsPlayerView(context!!, viewId, binaryMessenger)
    }
}

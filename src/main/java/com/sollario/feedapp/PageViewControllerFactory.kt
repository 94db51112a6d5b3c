/*
 * Creates a PageViewControllerView for each platform view Flutter requests, giving it the shared
 * messenger, the view id and the creation arguments decoded by StandardMessageCodec.
 */
package com.sollario.feedapp

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class PageViewControllerFactory internal constructor(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, id: Int, o: Any?): PlatformView {
        return PageViewControllerView(context, messenger, id, o)
    }
}

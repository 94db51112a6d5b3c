/*
 * Supplies the platform views that ReaderPlugIn registers under "ReaderView", one per Flutter
 * request, each built with the plugin's messenger and the view id.
 */
package com.sollario.feedapp

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Builds a ReaderView for every "ReaderView" platform view that Flutter creates.
 */
internal class ReadeerPlugInFactory(private val messenger:BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * The creation arguments in o are not passed to the view.
     */
    override fun create(context: Context, id: Int, o: Any?): PlatformView {
        return ReaderView(context,messenger, id)
    }
}

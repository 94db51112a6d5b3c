/*
 * Registers the factory for the "ReaderView" platform view type, either through the v1 registrar
 * or on engine attachment; both paths pass the registry and messenger to init.
 */
package com.sollario.feedapp

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformViewRegistry

class ReaderPlugIn : FlutterPlugin {

    fun registerWith(registrar: PluginRegistry.Registrar) {
        val registry = registrar.platformViewRegistry()
        val messenger = registrar.messenger()

        init(
            registry, messenger
        )
    }


    private fun init(
      platformViewRegistry: PlatformViewRegistry?,
      messenger:BinaryMessenger) {
        // A null registry means nothing is registered, and no error is raised.
        platformViewRegistry?.registerViewFactory("ReaderView", ReadeerPlugInFactory(messenger))

    }


    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val registry = binding.getPlatformViewRegistry()
        val messenger: BinaryMessenger = binding.getBinaryMessenger()
        init(registry, messenger)
    }

    /**
     * Leaves the factory registered; nothing is undone on detach.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }
}

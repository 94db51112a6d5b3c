/*
 * Registers two native Android view kinds with the Flutter engine when the plugin attaches, so
 * Dart widgets can embed them by view type string. Each factory gets the engine's binary messenger
 * to pass to every view it builds.
 */
package com.quadator.connatix_player_sdk_flutter

import io.flutter.embedding.engine.plugins.FlutterPlugin

class ConnatixPlayerSdkFlutterPlugin : FlutterPlugin {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            ELEMENTS_VIEW_TYPE_ID,
            ElementsPlayerViewFactory(flutterPluginBinding.binaryMessenger)
        )

        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            PLAYSPACE_VIEW_TYPE_ID,
            PlayspacePlayerViewFactory(flutterPluginBinding.binaryMessenger)
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }

    companion object {
        /**
         * The Dart side must request these exact strings as the view type, or no view is created.
         */
        private const val ELEMENTS_VIEW_TYPE_ID = "com.quadator.connatix_player_sdk_flutter/elements_player"
        private const val PLAYSPACE_VIEW_TYPE_ID = "com.quadator.connatix_player_sdk_flutter/playspace_player"
    }
}

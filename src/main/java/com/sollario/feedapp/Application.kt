/*
 * Sets up process-wide services at app start. MultiDex is installed while the base context is
 * attached, which happens before onCreate. onCreate then initializes Foreground and Dotmetrics and
 * requests a background security provider update. Any exception in that setup is printed and
 * swallowed, so startup continues.
 */
package com.sollario.feedapp

import android.content.Context
import android.content.Intent

import androidx.multidex.MultiDex

import com.google.android.gms.security.ProviderInstaller
import com.sollario.feedapp.utils.Foreground

import dotmetrics.analytics.Dotmetrics

import io.flutter.app.FlutterApplication
import io.flutter.plugin.common.PluginRegistry

class Application : FlutterApplication(), PluginRegistry.PluginRegistrantCallback {

    override fun onCreate() {
        super.onCreate()
        try {
            Foreground.init(this)
            Dotmetrics.init(this)
            //Update security Provider if necessary
            ProviderInstaller.installIfNeededAsync(this, object: ProviderInstaller.ProviderInstallListener {
                override fun onProviderInstalled() {
                    //NO-OP
                }

                override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
                    //NO-OP
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed right after the base context is attached, so classes in secondary dex files
        // can load for anything onCreate uses.
        MultiDex.install(this)
    }

    /**
     * Left empty, so this callback registers no plugins.
     */
    override fun registerWith(registry: PluginRegistry) {
    }
}

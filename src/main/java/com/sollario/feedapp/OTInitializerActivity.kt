/*
 * Reads OneTrust domain settings from the launching intent, passes them to
 * OneTrustUserConsentHelper.initOTSDK and returns the callback value through MainActivity.result;
 * the companion reference lets other code close this screen with clearActivity.
 */
package com.sollario.feedapp

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.sollario.feedapp.oneTrustUserConsent.OneTrustUserConsentHelper

class OTInitializerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        otInitializerActivity = this
        // domainURL and domainId are required, so a missing extra throws here before the SDK
        // starts; via and categories may be null.
        val domainURL: String = intent.extras?.getString("domainURL")!!
        val domainId: String = intent.extras?.getString("domainId")!!
        val via: String? = intent.extras?.getString("via")
        val categories: String? = intent.extras?.getString("categories")
        OneTrustUserConsentHelper.initOTSDK(this, domainURL, domainId, via, categories){
            MainActivity.result.success(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        var otInitializerActivity : OTInitializerActivity? = null
        fun clearActivity(){
            otInitializerActivity?.finish()
        }
    }

}

/*
 * Wraps the licensing library's LicenseChecker. doCheck maps its three callback outcomes onto a
 * LicenceListener, passing on the reason or error code with a null account ID every time.
 * onDestroy forwards to the checker's own cleanup.
 */
package com.sollario.googlelicensing;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/** Asks Google Play's licence server, through the licensing library, whether this install is licensed. */
public class SimpleChecker {

    private final LicenseChecker mChecker;

    /**
     * The key is the app's base64 licensing public key, passed unchanged to LicenseChecker.
     */
    public SimpleChecker(Context context, String base64PublicKey) {
        mChecker = new LicenseChecker(context, base64PublicKey);
    }

    public void doCheck(final Listeners.LicenceListener listener) {
        mChecker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                listener.success(reason, null);
            }

            @Override
            public void dontAllow(int reason) {
                listener.failed(reason, null);
            }

            @Override
            public void applicationError(int errorCode) {
                listener.developerError(errorCode, null);
            }
        });
    }

    public void onDestroy() {
        mChecker.onDestroy();
    }
}

// Stand-in for the Google Play licensing library (not served): it would ask Google Play's licence
// server whether this install is licensed. There is no licence server here, so every check is
// refused (NOT_LICENSED), on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
    }

    public void onDestroy() {
    }
}

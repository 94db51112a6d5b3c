package com.sollario.utilities;

import android.os.Looper;

public class ThreadUtils {

    /**
     * Throws when called on the UI thread, for work that must run in the background.
     */
    public static void checkForUiThread() {
        // On a thread without a Looper, myLooper() is null and differs from the main looper, so
        // plain background threads pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This must not run on the UI thread");
        }
    }
}

// Stand-in for the IAB Open Measurement SDK, Connatix partner build (not served). It measures
// nothing and reports to no ad server: it keeps whether the SDK was activated.
package com.iab.omid.library.connatix;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void activate(Context context) {
        active = true;
    }
}

// Stand-in for the Airship SDK (not served). Airship's server is not rebuilt: the SDK keeps the
// options it took off with and what its push manager is handed.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
    /** The Airship that takeOff started, or null before it. */
    public static UAirship sharedAirship;

    /** The options that it took off with. */
    public final AirshipConfigOptions options;
    private final PushManager pushManager = new PushManager();

    private UAirship(AirshipConfigOptions options) {
        this.options = options;
    }

    /**
     * A second call replaces the Airship here; the SDK ignores it.
     */
    public static void takeOff(Application application, AirshipConfigOptions options) {
        sharedAirship = new UAirship(options);
    }

    public static boolean isFlying() {
        return sharedAirship != null;
    }

    public static UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}

package com.sollario.utilities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {

    /**
     * The screen size in pixels, as [width, height].
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * True on devices that buy through Google Play, false on Amazon (Kindle) devices, which use
     * the Amazon Appstore.
     */
    public static boolean isGoogle() {
        // Any other maker, including an unknown one, counts as Google.
        return !"Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * A device counts as a phone when its smallest width is under 600 dp.
     */
    public static boolean isPhone(Context context) {
        // A screen that is exactly 600 dp wide counts as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * An id that stays the same for this device and user, and differs between users.
     */
    public static String generateUdid(Context context, String user) {
        // A null ANDROID_ID still gives a stable id, built from "null:user".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // This is a name-based UUID, so the same id and user always give the same value. The colon
        // keeps the two parts apart.
        return UUID.nameUUIDFromBytes((androidId + ":" + user).getBytes(StandardCharsets.UTF_8)).toString();
    }
}

// Stand-in for the Adobe Experience Platform Mobile SDK (not served): the Identity extension. Its
// Experience Cloud ID is made once a process, as Adobe's server would issue one.
package com.adobe.marketing.mobile;

import android.net.Uri;

import java.util.UUID;

public class Identity extends Extension {
    public static final Class<? extends Extension> EXTENSION = Identity.class;
    private static final String experienceCloudId = UUID.randomUUID().toString().replace("-", "");

    /** The URL with the visitor's ID and a timestamp appended as its adobe_mc parameter. */
    public static void appendVisitorInfoForURL(String baseURL, AdobeCallbackWithError<String> callback) {
        if (!MobileCore.registeredExtensions.contains(EXTENSION)) {
            callback.fail(AdobeError.EXTENSION_NOT_INITIALIZED);
            return;
        }
        String visitorInfo = "MCMID=" + experienceCloudId + "|TS=" + System.currentTimeMillis() / 1000;
        callback.call(Uri.parse(baseURL).buildUpon().appendQueryParameter("adobe_mc", visitorInfo).build().toString());
    }
}

// Stand-in for the IAB Open Measurement SDK, Connatix partner build (not served): the context of an
// HTML session, which nothing here measures with.
package com.iab.omid.library.connatix.adsession;

import android.webkit.WebView;

public final class AdSessionContext {
    private AdSessionContext() {
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl,
            String customReferenceData) {
        return new AdSessionContext();
    }
}

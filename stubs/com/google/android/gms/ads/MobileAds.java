// Stand-in for the Google Mobile Ads SDK (not served): registering a web view for ads in it does
// nothing here, as no ad is served.
package com.google.android.gms.ads;

import android.webkit.WebView;

public class MobileAds {
    public static void registerWebView(WebView webView) {
    }
}

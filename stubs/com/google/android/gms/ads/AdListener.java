// Stand-in for the Google Mobile Ads SDK (not served): told whether an ad view's request loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

// Stand-in for the Google Mobile Ads SDK (not served): an Ad Manager request with its custom
// targeting.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {
    private final Bundle mCustomTargeting;

    AdManagerAdRequest(Bundle customTargeting) {
        mCustomTargeting = customTargeting;
    }

    public static class Builder {
        private final Bundle mCustomTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.putString(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(mCustomTargeting);
        }
    }
}

// Stand-in for the IAB Open Measurement SDK, Connatix partner build (not served). It measures
// nothing and reports to no ad server: a session only takes the calls the player makes.
package com.iab.omid.library.connatix.adsession;

import android.view.View;

public final class AdSession {
    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void registerAdView(View view) {
    }

    public void start() {
    }

    public void finish() {
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
    }

    public void removeFriendlyObstruction(View view) {
    }
}

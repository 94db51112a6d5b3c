// Stand-in for the IAB Open Measurement SDK, Connatix partner build (not served): the integrating
// partner, which nothing here reports to.
package com.iab.omid.library.connatix.adsession;

public final class Partner {
    private Partner() {
    }

    public static Partner createPartner(String name, String version) {
        return new Partner();
    }
}

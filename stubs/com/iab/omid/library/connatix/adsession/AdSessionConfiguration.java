// Stand-in for the IAB Open Measurement SDK, Connatix partner build (not served): a session's
// configuration, which nothing here measures with.
package com.iab.omid.library.connatix.adsession;

public final class AdSessionConfiguration {
    private AdSessionConfiguration() {
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
            ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner,
            boolean isolateVerificationScripts) {
        return new AdSessionConfiguration();
    }
}

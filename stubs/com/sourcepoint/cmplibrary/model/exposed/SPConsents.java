// Stand-in for the Sourcepoint CMP library (not served): which campaign's legislation applies to
// the user.
package com.sourcepoint.cmplibrary.model.exposed;

public final class SPConsents {
    private final Campaign gdpr;
    private final Campaign ccpa;

    public SPConsents(boolean gdprApplies, boolean ccpaApplies) {
        gdpr = new Campaign(gdprApplies);
        ccpa = new Campaign(ccpaApplies);
    }

    /**
     * Never null here; in the library, getGdpr and getCcpa give null for a campaign it did not
     * run.
     */
    public Campaign getGdpr() {
        return gdpr;
    }

    public Campaign getCcpa() {
        return ccpa;
    }

    public static final class Campaign {
        private final Consent consent;

        Campaign(boolean applies) {
            consent = new Consent(applies);
        }

        public Consent getConsent() {
            return consent;
        }
    }

    public static final class Consent {
        private final boolean applies;

        Consent(boolean applies) {
            this.applies = applies;
        }

        public boolean getApplies() {
            return applies;
        }
    }
}

// Stand-in for the Comscore analytics SDK (not served): a partner client's settings.
package com.comscore;

public final class PartnerConfiguration {
    public final String partnerId;

    private PartnerConfiguration(String partnerId) {
        this.partnerId = partnerId;
    }

    public static final class Builder {
        private String partnerId;

        public Builder partnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public PartnerConfiguration build() {
            return new PartnerConfiguration(partnerId);
        }
    }
}

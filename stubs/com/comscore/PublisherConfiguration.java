// Stand-in for the Comscore analytics SDK (not served): a publisher client's settings.
package com.comscore;

import java.util.HashMap;
import java.util.Map;

public final class PublisherConfiguration {
    public final String publisherId;
    public final Map<String, String> persistentLabels;
    public final boolean secureTransmission;
    public final boolean vce;

    private PublisherConfiguration(Builder builder) {
        publisherId = builder.publisherId;
        persistentLabels = builder.persistentLabels;
        secureTransmission = builder.secureTransmission;
        vce = builder.vce;
    }

    public static final class Builder {
        private String publisherId;
        private final Map<String, String> persistentLabels = new HashMap<>();
        private boolean secureTransmission;
        private boolean vce;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder persistentLabels(Map<String, String> labels) {
            persistentLabels.putAll(labels);
            return this;
        }

        public Builder secureTransmission(boolean secureTransmission) {
            this.secureTransmission = secureTransmission;
            return this;
        }

        public Builder vce(boolean vce) {
            this.vce = vce;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}

package com.sollario.reader_sdk.component.object.content.template;

/**
 * Where an advert's file is stored: its bucket, key and the domain it is served under.
 */
public class AdvertRemoteConfig {
    /**
     * All three start null and are set without checks, so a reader must allow for any of them
     * being unset.
     */
    private String key;
    private String bucket;
    private String maskedDomain;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getMaskedDomain() {
        return maskedDomain;
    }

    public void setMaskedDomain(String maskedDomain) {
        this.maskedDomain = maskedDomain;
    }
}

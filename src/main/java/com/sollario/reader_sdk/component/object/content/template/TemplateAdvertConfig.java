/*
 * Plain holder for how an advert is shown in one orientation. It keeps a type, a URL, a content
 * URL and the original content URL, plus a map of named AdvertRemoteConfig entries that give a
 * bucket, a key and a domain.
 */
package com.sollario.reader_sdk.component.object.content.template;

import java.util.HashMap;

/**
 * An advert in one orientation: where it is shown from and where it is stored.
 */
public class TemplateAdvertConfig {
    private String type;
    private String url;
    private String contentUrl;
    private String contentUrlOriginal;
    /**
     * Null until set. The getter returns this same map, not a copy.
     */
    private HashMap<String, AdvertRemoteConfig> remoteConfigs;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrlOriginal() {
        return contentUrlOriginal;
    }

    public void setContentUrlOriginal(String contentUrlOriginal) {
        this.contentUrlOriginal = contentUrlOriginal;
    }

    public HashMap<String, AdvertRemoteConfig> getRemoteConfigs() {
        return remoteConfigs;
    }

    public void setRemoteConfigs(HashMap<String, AdvertRemoteConfig> remoteConfigs) {
        this.remoteConfigs = remoteConfigs;
    }
}

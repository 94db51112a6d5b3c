package com.sollario.reader_sdk.component.object.config;

/**
 * How an edition's pages are read from the feed.
 */
public class PSConfigEditionRules {
    /**
     * False unless the config sets it, so adverts are read by default.
     */
    public boolean skipAdverts;
}

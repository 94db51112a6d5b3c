package com.sollario.reader_sdk.component.downloads2.cache;

import com.android.volley.Cache;

/**
 * A cached response of the feed, or a file of a downloaded edition's zip.
 */
public class CachedObject extends Cache.Entry {
    /**
     * The url the lookup was made with; PSCacheManager keeps it as given, a bare file path
     * included.
     */
    private String mUrl;
    /**
     * PSCacheManager sets this only for file urls; entries taken from the Volley cache leave it
     * null.
     */
    private String mDirPath;
    private boolean mIsFromZip;
    /**
     * PSCacheManager sets this to true on every object it hands to a listener.
     */
    private boolean mIsFromCache;

    public CachedObject(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The folder of the file this came from, when it is a file. */
    public String getDirPath() {
        return mDirPath;
    }

    public void setDirPath(String dirPath) {
        mDirPath = dirPath;
    }

    public boolean isFromZip() {
        return mIsFromZip;
    }

    public void setIsFromZip(boolean isFromZip) {
        mIsFromZip = isFromZip;
    }

    public boolean isFromCache() {
        return mIsFromCache;
    }

    public void setIsFromCache(boolean isFromCache) {
        mIsFromCache = isFromCache;
    }
}

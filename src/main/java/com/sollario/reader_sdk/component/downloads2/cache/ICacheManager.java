package com.sollario.reader_sdk.component.downloads2.cache;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * What the reader has kept of the feed.
 */
public interface ICacheManager {

    /**
     * PSCacheManager calls these from the thread its lookup runs on, not from the caller's.
     */
    interface CacheDaoListener {
        void success(CachedObject cachedObject);

        void failure(String message, ContentException e);
    }

    /** The cached response for the url, or a failure when none is kept. */
    void getCachedObjectByUrl(String url, CacheDaoListener listener);

    /**
     * Takes an object already looked up; the url is not looked up again.
     */
    byte[] getCachedBytesFromDisk(CachedObject cachedObject);
}

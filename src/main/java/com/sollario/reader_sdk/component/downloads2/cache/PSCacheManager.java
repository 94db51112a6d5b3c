/*
 * Answers cache lookups asynchronously through PSThreadManager, loading bytes from a local file or
 * from the Volley request queue's disk cache into a CachedObject. The listener is called from the
 * submitted task, so callers must not assume they get the result on their own thread.
 * getCachedBytesFromDisk only hands back the data that a lookup already loaded.
 */
package com.sollario.reader_sdk.component.downloads2.cache;

import android.net.Uri;

import com.android.volley.Cache;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.File;
import java.nio.file.Files;

/**
 * Looks a url up in the Volley disk cache, and a file url on the disk itself.
 */
public class PSCacheManager extends BaseManager implements ICacheManager {
    private static final String TAG = "PS_" + "PSCacheManager";

    public PSCacheManager(IReaderManager readerManager) {
        super(readerManager);
    }

    @Override
    public void getCachedObjectByUrl(final String url, final CacheDaoListener listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                CachedObject cached = new CachedObject(url);
                Uri uri = Uri.parse(url);
                // A file: scheme or a bare absolute path is read from disk, and for
                // "/sdcard/e/p1.jpg" the dir path becomes "/sdcard/e". Any other url is used as a
                // key into the Volley cache.
                if ("file".equals(uri.getScheme()) || url.startsWith("/")) {
                    File file = new File(uri.getPath());
                    if (!file.exists()) throw new Exception("No file " + file);
                    cached.setDirPath(file.getParent());
                    cached.data = Files.readAllBytes(file.toPath());
                } else {
                    // Every Volley entry field is copied, including ttl and softTtl, but expiry is
                    // not checked here, so an expired entry still succeeds.
                    Cache.Entry entry = RequestQueueSingleton.getInstance(mApplication).getRequestQueue().getCache().get(url);
                    if (entry == null) throw new Exception("Not cached: " + url);
                    cached.data = entry.data;
                    cached.etag = entry.etag;
                    cached.serverDate = entry.serverDate;
                    cached.lastModified = entry.lastModified;
                    cached.ttl = entry.ttl;
                    cached.softTtl = entry.softTtl;
                    cached.responseHeaders = entry.responseHeaders;
                    cached.allResponseHeaders = entry.allResponseHeaders;
                }
                // This is set on both branches, so a local file also counts as from the cache,
                // while isFromZip stays false.
                cached.setIsFromCache(true);
                listener.success(cached);
            } catch (Throwable t) {
                // Any throwable, whether a missing file, an absent entry or a read error, becomes
                // a NOT_FOUND failure carrying its message.
                listener.failure(t.getMessage(), new ContentException(ContentException.Reason.NOT_FOUND, TAG, t));
            }
        });
    }

    @Override
    public byte[] getCachedBytesFromDisk(CachedObject cachedObject) {
        // Nothing is read from disk here; it returns the bytes that getCachedObjectByUrl loaded,
        // or null for a null object.
        return cachedObject == null ? null : cachedObject.data;
    }
}

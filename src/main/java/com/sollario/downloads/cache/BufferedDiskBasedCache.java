package com.sollario.downloads.cache;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Volley's disk cache, whose file name for a key is also used outside the cache (saved
 * text-to-speech is named by it), so the name is made the same way as Volley makes it.
 */
public class BufferedDiskBasedCache extends DiskBasedCache {

    public BufferedDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    /**
     * The hash of the first half of the key followed by the hash of the second half.
     */
    public static String getFilenameForKey(String key) {
        // With an odd length, the extra character goes to the second half. For example, "abcde"
        // splits into "ab" (hash 3105) and "cde" (hash 98340), giving "310598340". A negative hash
        // keeps its minus sign, and an empty key gives "00".
        int firstHalfLength = key.length() / 2;
        String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
        localFilename += String.valueOf(key.substring(firstHalfLength).hashCode());
        return localFilename;
    }
}

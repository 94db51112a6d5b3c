package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;

/**
 * Raw bytes, such as an image, fetched or read from the cache.
 */
public class ByteContent extends SimpleContent {
    private byte[] mContent;

    public ByteContent() {
    }

    public ByteContent(CachedObject cachedObject) {
        // Keeps the cache object's array itself, not a copy, so changes to one show in the other.
        mContent = cachedObject.data;
        setUrl(cachedObject.getUrl());
    }

    public byte[] getContent() {
        return mContent;
    }

    public void setContent(byte[] content) {
        mContent = content;
    }
}

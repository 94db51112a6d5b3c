package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told when a reader has opened its content, or could not.
 */
public interface ReaderLoadListener {
    void loaded();

    /**
     * Gets the error instead of loaded() when the content could not be opened.
     */
    void failed(ContentException e);
}

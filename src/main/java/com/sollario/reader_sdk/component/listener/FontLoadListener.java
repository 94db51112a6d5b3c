/*
 * Callback for a font load: gets the loaded Typeface, or the error when loading fails.
 */
package com.sollario.reader_sdk.component.listener;

import android.graphics.Typeface;

import com.sollario.reader_sdk.component.object.content.ContentException;

public interface FontLoadListener {
    void fontLoaded(Typeface typeface);

    void failed(ContentException error);
}

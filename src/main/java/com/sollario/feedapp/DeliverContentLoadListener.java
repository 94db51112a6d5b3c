/*
 * Nothing goes back to the caller; the outcome reaches only Logcat, under the DeliverContentLoad
 * tag.
 */
package com.sollario.feedapp;

import android.util.Log;

import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Logs whether the reader that ReaderHolderView opened has loaded.
 */
public class DeliverContentLoadListener implements ReaderLoadListener {
    private static final String TAG = "DeliverContentLoad";

    @Override
    public void loaded() {
        Log.d(TAG, "reader loaded");
    }

    @Override
    public void failed(ContentException e) {
        // Concatenation logs e.toString(), which gives the class and message but no stack trace.
        Log.e(TAG, "reader failed: " + e);
    }
}

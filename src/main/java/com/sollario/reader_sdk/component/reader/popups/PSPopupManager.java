/*
 * Holds only the reader manager passed up to BaseManager and declares nothing of its own besides a
 * log tag.
 */
package com.sollario.reader_sdk.component.reader.popups;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;

public class PSPopupManager extends BaseManager implements IPopupManager {

    private final static String TAG = "PS_" + "PSPopupManager";

    public PSPopupManager(final IReaderManager readerManager) {
        super(readerManager);
    }
}

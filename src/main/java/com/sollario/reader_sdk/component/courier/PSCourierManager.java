/*
 * Puts an edition and a courier id into an Intent as extras under the ArgDescriptor keys, so the
 * screen that the intent starts can read them back.
 */
package com.sollario.reader_sdk.component.courier;

import android.content.Intent;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;

/**
 * Carries an edition to another reader screen inside the intent that starts it.
 */
public class PSCourierManager extends BaseManager {

    public PSCourierManager(IReaderManager readerManager) {
        super(readerManager);
    }

    /**
     * Changes the given intent in place and returns nothing; the caller still has to start the
     * screen with it.
     */
    public void passObjectViaIntent(Intent intent, ReaderEdition edition, String courierId) {
        intent.putExtra(ArgDescriptor.ARG_EDITION, edition);
        intent.putExtra(ArgDescriptor.ARG_COURIER_ID, courierId);
    }
}

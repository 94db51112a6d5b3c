/*
 * Reader manager subclass whose factory methods plug this app's edition and endpoint managers into
 * the reader SDK, so downloads use the overridden cancel and config-endpoint behaviour defined
 * alongside it.
 */
package com.sollario.feedapp;

import android.app.Application;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.downloads2.edition.IEditionManager;
import com.sollario.utilities.Listeners;

public class FlutterReaderManager extends ReaderManager {

    public FlutterReaderManager(Application application) {
        super(application);
    }

    @Override
    public IEditionManager getNewEditionManager(IReaderManager readerManager, Listeners.CompleteFailedListener listener) {
        return new FlutterEditionManager(readerManager, listener);
    }

    @Override
    public IEndpointManager getNewEndpointManager(IReaderManager readerManager) {
        // The argument is ignored and this manager is passed instead.
        return new FlutterEndpointManager(this);
    }
}

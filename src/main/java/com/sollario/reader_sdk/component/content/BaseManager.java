package com.sollario.reader_sdk.component.content;

import android.app.Application;

import com.sollario.reader_sdk.IReaderManager;

/**
 * A manager of the reader SDK, with the reader manager that made it and the application.
 */
public abstract class BaseManager {

    protected IReaderManager mReaderManager;
    protected Application mApplication;

    public BaseManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
        // The reader manager must not be null, and its application context must be an Application;
        // otherwise the cast throws.
        mApplication = (Application) readerManager.getApplicationContext();
    }
}

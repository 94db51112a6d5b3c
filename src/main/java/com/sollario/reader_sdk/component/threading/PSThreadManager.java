/*
 * One shared background pool for the reader's work plus a handler that posts to the main thread.
 * The single instance is created on first use.
 */
package com.sollario.reader_sdk.component.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the reader's work on background threads, and posts view work to the UI thread.
 */
public class PSThreadManager {

    private static PSThreadManager sInstance;

    /**
     * A cached pool starts a new thread when none is idle, so submitted tasks never wait for one
     * another.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * The method is synchronized, so two threads calling it at once cannot create two instances.
     */
    public static synchronized PSThreadManager getInstance() {
        if (sInstance == null) {
            sInstance = new PSThreadManager();
        }
        return sInstance;
    }

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void submit(Runnable runnable) {
        // submit keeps an exception thrown by the runnable in a Future that is discarded here, so
        // tasks must catch and report errors themselves.
        mExecutor.submit(runnable);
    }

    public void submitOnUiThread(Runnable runnable) {
        // The main looper runs posted work in posting order, after whatever the UI thread is doing
        // now.
        mUiHandler.post(runnable);
    }
}

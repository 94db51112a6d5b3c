package com.sollario.reader_sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import com.sollario.reader_sdk.component.threading.PSThreadManager;

/**
 * Holds the started reader SDK for the whole process.
 */
public class ReaderManagerInstance {

    private static final String PREFS = "reader_sdk";
    private static final String PREF_API_KEY = "api_key";
    /**
     * Volatile so the unlocked reads in getInstance and checkReaderManagerAlive see the instance
     * set from the startup callback.
     */
    private static volatile ReaderManager sInstance;
    /**
     * Callers waiting on a single restart. Always guarded by locking the list itself; only the
     * first one added starts the SDK.
     */
    private static final List<ReaderManager.StartupListener> sPendingChecks = new ArrayList<>();

    private ReaderManagerInstance() {
    }

    /** The started SDK, or null before init. */
    public static ReaderManager getInstance() {
        return sInstance;
    }

    /**
     * Starts the SDK with the key; once it has started it is the instance and the key is kept, so
     * the SDK can start again in a new process. The application's running instance is started
     * with the key in place of the given one, so the process keeps one SDK and its downloads.
     */
    public static void init(final ReaderManager readerManager, final String apiKey, final ReaderManager.StartupListener listener) {
        // Managers are matched by the identity of their application context, so a new manager for
        // an application that already runs one starts the running one instead.
        final ReaderManager manager = isRunning(readerManager) ? sInstance : readerManager;
        manager.startup(apiKey, started -> {
            if (started) {
                // The instance and the kept key change only after a successful start; a failed
                // start leaves both as they were.
                if (!isRunning(manager)) sInstance = manager;
                prefs(manager.getApplicationContext()).edit().putString(PREF_API_KEY, apiKey).apply();
            }
            if (listener != null) listener.startupVerdict(started);
        });
    }

    /**
     * Tells whether the SDK is running, starting it again with the kept key when the process lost
     * it.
     */
    public static void checkReaderManagerAlive(Application application, ReaderManager.StartupListener listener) {
        if (sInstance != null) {
            // The fast path gives its verdict on the UI thread.
            PSThreadManager.getInstance().submitOnUiThread(() -> listener.startupVerdict(true));
            return;
        }
        synchronized (sPendingChecks) {
            // Checked again under the lock, since a restart may have finished between the first
            // check and here.
            if (sInstance != null) {
                PSThreadManager.getInstance().submitOnUiThread(() -> listener.startupVerdict(true));
                return;
            }
            sPendingChecks.add(listener);
            // A restart is already under way; this listener gets that restart's verdict.
            if (sPendingChecks.size() > 1) return;
        }
        // Null when no key was ever kept.
        String apiKey = prefs(application).getString(PREF_API_KEY, null);
        init(new ReaderManager(application), apiKey, started -> {
            List<ReaderManager.StartupListener> waiting;
            synchronized (sPendingChecks) {
                // The list is copied and cleared under the lock, so the listeners run outside it
                // and a later check starts afresh.
                waiting = new ArrayList<>(sPendingChecks);
                sPendingChecks.clear();
            }
            for (ReaderManager.StartupListener waiter : waiting) {
                if (waiter != null) waiter.startupVerdict(started);
            }
        });
    }

    private static boolean isRunning(ReaderManager readerManager) {
        return sInstance != null && sInstance.getApplicationContext() == readerManager.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

package com.sollario.reader_sdk.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Base activity that checks the reader manager is alive on onCreate and onResume and then calls
 * doPostOnCreate and doPostOnResume; without a reader manager the screen closes.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "PS_BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every create; the hooks run only after the SDK is confirmed, with the flag
        // always true.
        ReaderManagerInstance.checkReaderManagerAlive(getApplication(), startupSuccess -> {
            try {
                if (startupSuccess) {
                    doPostOnCreate(true);
                } else {
                    onReaderManagerMissing();
                }
            } catch (Throwable t) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReaderManagerInstance.checkReaderManagerAlive(getApplication(), startupSuccess -> {
            try {
                if (startupSuccess) {
                    // Skipped when the screen is already closing, e.g. after the onCreate check
                    // found no SDK and finished it.
                    if (!isFinishing()) doPostOnResume(true);
                } else {
                    onReaderManagerMissing();
                }
            } catch (Throwable t) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    protected void doPostOnCreate(boolean hasLoadedArguments) {
    }

    protected void doPostOnResume(boolean hasLoadedArguments) {
    }

    /**
     * The SDK could not be started again (no API key kept): the screen can't work and closes.
     */
    public void onReaderManagerMissing() {
        ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, new IllegalStateException("The reader SDK could not be started")));
        finish();
    }
}

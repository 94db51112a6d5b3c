/*
 * Holds the reader's two typefaces. loadFont builds a typeface from an app asset and stores it in
 * the slot its name picks, and the getters return null until that slot has been loaded. FONT_NAME
 * supplies the names that loadFont matches.
 */
package com.sollario.reader_sdk.component.styling;

import android.graphics.Typeface;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.listener.FontLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * The reader's fonts: a primary and a secondary one, loaded by the host app from its assets.
 */
public class PSStylingManager extends BaseManager {
    private static final String TAG = "PS_" + "PSStylingManager";

    public enum FONT_NAME {
        /**
         * loadFont compares these strings while ignoring case, so "SECONDARY" also picks the
         * secondary slot.
         */
        PRIMARY("primary"), SECONDARY("secondary");

        private final String mFontName;

        FONT_NAME(String fontName) {
            mFontName = fontName;
        }

        public String getFontName() {
            return mFontName;
        }
    }

    /**
     * The fields are volatile, so a font loaded on one thread is seen by readers on other threads
     * without a lock.
     */
    private volatile Typeface mPrimaryFont;
    private volatile Typeface mSecondaryFont;

    public PSStylingManager(IReaderManager readerManager) {
        super(readerManager);
    }

    public Typeface getPrimaryFont() {
        return mPrimaryFont;
    }

    public Typeface getSecondaryFont() {
        return mSecondaryFont;
    }

    /**
     * Loads the font at the asset path as the named font (a FONT_NAME's name).
     */
    public void loadFont(String name, String assetPath, FontLoadListener listener) {
        try {
            Typeface typeface = Typeface.createFromAsset(mApplication.getAssets(), assetPath);
            // Any other name, including null, "title" or a misspelling, replaces the primary font,
            // because equalsIgnoreCase(null) is false.
            if (FONT_NAME.SECONDARY.getFontName().equalsIgnoreCase(name)) {
                mSecondaryFont = typeface;
            } else {
                mPrimaryFont = typeface;
            }
            // The listener is called on the thread that called loadFont, before this method
            // returns.
            if (listener != null) listener.fontLoaded(typeface);
        } catch (Throwable t) {
            // If the asset is missing or unreadable, createFromAsset throws, both fonts stay as
            // they were, and the listener gets the same reported exception.
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            ReaderManager.reportError(exception);
            if (listener != null) listener.failed(exception);
        }
    }
}

/*
 * Carries one reader failure as a BaseError reason, an optional source string and an optional
 * underlying Throwable. The two shorter constructors pass nulls down to the three-argument one.
 * The exception's own message comes from the underlying throwable. Reason supplies the built-in
 * error values.
 */
package com.sollario.reader_sdk.component.object.content;

import android.content.Context;

import com.sollario.downloads.components.BaseError;

/**
 * The reader's error: a reason, the class that raised it and the exception behind it, if any.
 */
public class ContentException extends Exception {

    public enum Reason implements BaseError {
        EXCEPTION, UNKNOWN, CONNECTION_ERROR, INVALID_CONFIG, INVALID_EDITION, INVALID_PAGE, INVALID_ARTICLES,
        INVALID_IMAGE, NOT_FOUND, ALREADY_DOWNLOADED, CANCELLED;

        /**
         * The reason's name, which Reason.valueOf turns back into the reason.
         */
        @Override
        public String getUserMsg(Context context) {
            return name();
        }
    }

    private final BaseError mError;
    private final String mSource;
    /**
     * Kept here rather than handed to super as the standard cause, so read it through
     * getInternalException; it can also be set after construction.
     */
    private Throwable mInternalException;

    public ContentException(BaseError error) {
        this(error, null);
    }

    public ContentException(BaseError error, String source) {
        this(error, source, null);
    }

    public ContentException(BaseError error, String source, Throwable internalException) {
        // The call to super must come first, so the message is picked inline: the cause's message,
        // or null when there is no cause.
        super(internalException == null ? null : internalException.getMessage());
        mError = error;
        mSource = source;
        mInternalException = internalException;
    }

    public BaseError getError() {
        return mError;
    }

    public String getSource() {
        return mSource;
    }

    public Throwable getInternalException() {
        return mInternalException;
    }

    public void setInternalException(Throwable internalException) {
        mInternalException = internalException;
    }

    @Override
    public String toString() {
        // With no cause this prints, for example, "ContentException{NOT_FOUND, source=X}"; the
        // cause part is appended only when one is set.
        return "ContentException{" + (mError == null ? null : mError.name()) + ", source=" + mSource
                + (mInternalException == null ? "" : ", " + mInternalException) + "}";
    }
}

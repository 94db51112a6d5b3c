package com.sollario.reader_sdk.component.parser;

import android.os.Bundle;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.json.JSONObject;

/**
 * Reads one object of type T from JSON (a JSONObject or its text). Subclasses call
 * super.parse, then read mRootJson into mResult; extras given to the parser manager are read in
 * readExtras.
 */
public abstract class BasicParser<T> {
    private static final String TAG = "PS_" + "BasicParser";

    protected JSONObject mRootJson;
    protected T mResult;
    protected Bundle mExtras;
    protected PSParserManager mParserManager;

    public T parse(Object data) {
        return parse(data, -1);
    }

    /** pos is the object's place in a list, -1 for none. */
    public T parse(Object data, int pos) {
        // Both fields are reset first, so a reused parser never returns the previous call's
        // result.
        mResult = null;
        mRootJson = null;
        try {
            if (data instanceof JSONObject) {
                mRootJson = (JSONObject) data;
            } else if (data != null) {
                // Any other object is parsed from its text. Text that is no JSON object is
                // reported, and mRootJson stays null; null data also leaves it null.
                mRootJson = new JSONObject(data.toString());
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        // Runs even when the data could not be read.
        readExtras();
        return mResult;
    }

    public void readExtras() {
    }
}

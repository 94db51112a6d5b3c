/*
 * Maps an item-state JSON object onto PSConfigItemState with Gson, which matches JSON keys to the
 * class's fields.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.google.gson.Gson;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.parser.BasicParser;

/**
 * Reads an item state, e.g. {"label": "Save", "url": "...", "action": {"name": "save"}}.
 */
public class ConfigItemStateParser extends BasicParser<PSConfigItemState> {
    private static final String TAG = "PS_" + "ConfigItemStateParser";

    @Override
    public PSConfigItemState parse(Object data, int pos) {
        // Sets mRootJson, or leaves it null when the data is null or not a JSON object; that
        // failure is already reported, and the Gson step is then skipped.
        super.parse(data, pos);
        try {
            if (mRootJson != null) {
                // The object is turned back into text because Gson reads JSON text, not
                // JSONObject; a Gson failure is reported and the result stays null.
                mResult = new Gson().fromJson(mRootJson.toString(), PSConfigItemState.class);
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        return mResult;
    }
}

/*
 * Turns a JSON array, or text that parses as one, into a list by running one shared item parser on
 * each element in order. That parser is reused for every element, so it first gets this parser's
 * manager and extras.
 */
package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON array with the item parser; items it cannot read are left out. Null when the data
 * is no array.
 */
public class ListParser<T> extends BasicParser<List<T>> {
    private static final String TAG = "PS_" + "ListParser";

    private final BasicParser<T> mItemParser;

    public ListParser(BasicParser<T> itemParser) {
        mItemParser = itemParser;
    }

    @Override
    public List<T> parse(Object data, int pos) {
        mResult = null;
        try {
            // Null data, or text that is not a JSON array, throws here and lands in the catch,
            // which reports it and returns null.
            JSONArray array = data instanceof JSONArray ? (JSONArray) data : new JSONArray(data.toString());
            mItemParser.mParserManager = mParserManager;
            mItemParser.mExtras = mExtras;
            List<T> items = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // The array index is passed as pos, so for three elements where the middle one
                // fails, the third still gets pos 2 but sits at list index 1.
                T item = mItemParser.parse(array.opt(i), i);
                if (item != null) items.add(item);
            }
            // The list is assigned only after the loop, so an exception that escapes an item
            // parser yields null rather than a partial list.
            mResult = items;
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        return mResult;
    }
}

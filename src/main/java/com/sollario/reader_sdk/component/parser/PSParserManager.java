package com.sollario.reader_sdk.component.parser;

import android.os.Bundle;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;

import java.util.List;

/**
 * Runs parsers, handing them the extras and itself for the parsers they run in turn.
 */
public class PSParserManager extends BaseManager {

    public PSParserManager(IReaderManager readerManager) {
        super(readerManager);
    }

    public <T> T parse(BasicParser<T> parser, Object data, Bundle extras) {
        // Set before parsing, so the parser and any parsers it runs can reach this manager and the
        // extras.
        parser.mParserManager = this;
        parser.mExtras = extras;
        return parser.parse(data);
    }

    public <T> List<T> parse(ListParser<T> parser, Object data, Bundle extras) {
        // The cast picks the BasicParser overload; without it this method would call itself
        // without end.
        return parse((BasicParser<List<T>>) parser, data, extras);
    }
}

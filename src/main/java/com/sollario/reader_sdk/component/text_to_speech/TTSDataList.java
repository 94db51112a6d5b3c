/*
 * Wraps a list of speech records. The getter returns the given list itself, or a new empty list
 * each time when it was built with null, so the getter never returns null.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved speech of articles.
 */
public class TTSDataList {
    private final List<TTSData> mTtsData;

    public TTSDataList(List<TTSData> ttsData) {
        mTtsData = ttsData;
    }

    public List<TTSData> getTtsData() {
        return mTtsData == null ? new ArrayList<>() : mTtsData;
    }
}

package com.sollario.reader_sdk.fragment.reader;

import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

/**
 * The article reader: pages through an edition's articles (its "popup" pages).
 */
public class PSPopupReader extends PSReader<ReaderEdition> {

    @Override
    protected PageGroups getPopups() {
        return mPageCollection == null ? null : mPageCollection.getArticles();
    }
}

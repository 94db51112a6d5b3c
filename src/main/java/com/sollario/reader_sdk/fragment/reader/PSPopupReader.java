package com.sollario.reader_sdk.fragment.reader;

import com.sollario.reader_sdk.adapter.reader.PSPagesAdapter;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.reader_sdk.fragment.page.popup.PSPopupPageFragment;

/**
 * The article reader: pages through an edition's articles (its "popup" pages).
 */
public class PSPopupReader extends PSReader<ReaderEdition> {

    /** Each article shows in a {@link PSPopupPageFragment}. */
    @Override
    protected void loadAdapter() {
        mPagesAdapter = new PSPagesAdapter(getChildFragmentManager()) {
            @Override
            public PageFragment getPageFragment(PageGroup pageGroup) {
                return new PSPopupPageFragment();
            }
        };
        mPagesAdapter.setPageCallback(mPageCallback);
        mPagesAdapter.setUniqueIdChecker(() -> mPageCollection == null ? "" : mPageCollection.getEditionGuid());
    }

    @Override
    protected PageGroups getPopups() {
        return mPageCollection == null ? null : mPageCollection.getArticles();
    }
}

/*
 * Supplies the PDF fragment classes for each page slot of the pages pager: single page, dual-page
 * spread, front cover and rear cover. PagesAdapter.makeFragment decides which slot a position
 * falls in, calls the matching factory here, then binds its listeners. Each factory returns a new
 * fragment and ignores its PageGroup; identifying data reaches the fragment through the arguments
 * that PagesAdapter.getItem adds.
 */
package com.sollario.reader_sdk.adapter.reader;

import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfCoverFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfDPSPageFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment;
import com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfRearCoverFragment;

public class PSPagesAdapter extends PagesAdapter{
    private static final String TAG = "PS_" + PSPagesAdapter.class.getSimpleName();

    public PSPagesAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public PageFragment getPageFragment(PageGroup pageGroup) {
        return new PSPdfPageFragment();
    }

    @Override
    public PageFragment getDPSPageFragment(PageGroup pageGroup) {
        return new PSPdfDPSPageFragment();
    }

    @Override
    public PageFragment getCoverPageFragment(PageGroup pageGroup) {
        return new PSPdfCoverFragment();
    }

    @Override
    public PageFragment getRearCoverPageFragment(PageGroup pageGroup) {
        return new PSPdfRearCoverFragment();
    }

}

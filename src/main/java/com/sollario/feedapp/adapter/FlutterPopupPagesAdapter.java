/*
 * Pager adapter that shows every page group of the reader through a FlutterPopupPageFragment.
 */
package com.sollario.feedapp.adapter;

import androidx.fragment.app.FragmentManager;

import com.sollario.feedapp.fragments.FlutterPopupPageFragment;
import com.sollario.reader_sdk.adapter.reader.PSPagesAdapter;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.fragment.page.PageFragment;

public class FlutterPopupPagesAdapter extends PSPagesAdapter {
    public FlutterPopupPagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public PageFragment getPageFragment(PageGroup pageGroup) {
        // The page group argument is ignored, so each call returns a new fragment with no page
        // data.
        return new FlutterPopupPageFragment();
    }
}

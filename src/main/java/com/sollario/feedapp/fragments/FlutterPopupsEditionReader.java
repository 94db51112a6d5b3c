/*
 * Popup edition reader that honours the reader plugin's share flag and uses
 * FlutterPopupPagesAdapter for its pages.
 */
package com.sollario.feedapp.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.adapter.FlutterPopupPagesAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.reader_sdk.fragment.reader.PSPopupReader;

public class FlutterPopupsEditionReader extends PSPopupReader {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void sharePageAction(Action pageAction) {
        // As in FlutterEditionReader, the flag set through the reader plugin turns off the native share sheet.
        if (!ReaderPluginLauncher.disableNativeShare) {
            super.sharePageAction(pageAction);
        }
    }

    @Override
    protected void loadAdapter() {
        // The adapter gets the reader's page callback and a checker that reports the current
        // edition GUID.
        mPagesAdapter = new FlutterPopupPagesAdapter(getChildFragmentManager());
        mPagesAdapter.setPageCallback(mPageCallback);
        mPagesAdapter.setUniqueIdChecker(new PageFragment.Listener_UniqueIdChecker() {
            @Override
            public String getCurrentUniqueId() {
                // An empty string is returned when there is no page collection, or when the
                // collection is not a ReaderEdition, because the cast failure is caught.
                String returnValue = "";
                try {
                    if (mPageCollection != null) {
                        returnValue = ((ReaderEdition) mPageCollection).getEditionGuid();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                return returnValue;
            }
        });
    }
}

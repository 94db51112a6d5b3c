/*
 * Builds the publication config endpoint from a string resource used as a URL template, putting
 * the collection's publication id in place of the {PUBGUID} placeholder.
 */
package com.sollario.feedapp;

import android.net.Uri;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;
import com.sollario.reader_sdk.component.object.content.PageCollection;

class FlutterEndpointManager extends PSEndpointManager {
    public FlutterEndpointManager(ReaderManager readerManager) {
        super(readerManager);
    }

    @Override
    public Uri getConfigEndpoint(PageCollection pageCollection) {
        try {
            if (pageCollection != null) {
                return Uri.parse(ReaderManagerInstance.getInstance().getApplicationContext().
                        getString(R.string.urls_endPoints_configPublication).replace("{PUBGUID}", pageCollection.getPublicationId()));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached for a null collection or after a caught failure in reading the resource or
        // parsing, so the inherited endpoint is the fallback.
        return super.getConfigEndpoint(pageCollection);
    }
}

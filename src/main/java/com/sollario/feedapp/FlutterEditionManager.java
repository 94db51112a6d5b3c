/*
 * Lets an edition download be cancelled from just a publication id and an edition id. It builds a
 * download entry marked cancelled from the stored entry and options for that edition, then passes
 * it to the inherited cancel that takes an entry. Any failure is wrapped in a content exception
 * and reported through the reader manager rather than thrown to the caller.
 */
package com.sollario.feedapp;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.utilities.Listeners;

public class FlutterEditionManager  extends PSEditionManager {

    public FlutterEditionManager(IReaderManager readerManager, Listeners.CompleteFailedListener listener) {
        super(readerManager, listener);
    }

    @Override
    public void cancelDownload(String pubGUID, String editionID) {
        // A null id returns at once, with nothing cancelled and nothing reported.
        if( pubGUID == null || editionID == null ) return;
        try {
            DownloadEntry di = getEntry(editionID);
            ContentOptions co = getOptions(editionID);
            // The clone, not the stored entry itself, takes the cleared zip location, the edition
            // id and the cancelled state; with no stored entry a new empty entry is used.
            DownloadEntry downloadEntry = (di == null) ? new DownloadEntry() : ((DownloadEntry)di.clone());
            downloadEntry.setZipLocation(null);
            downloadEntry.setEditionGuid(editionID);
            downloadEntry.setState(PSDownloadState.CANCELLED);
            downloadEntry.setContentOptions(co);
            cancelDownload(pubGUID, downloadEntry);
        } catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName());
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }
}

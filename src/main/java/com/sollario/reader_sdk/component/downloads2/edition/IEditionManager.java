package com.sollario.reader_sdk.component.downloads2.edition;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads editions for reading offline, and removes them.
 */
public interface IEditionManager {

    /** The downloads under way, by edition guid. */
    ConcurrentHashMap<String, DownloadEntry> getDownloads();

    /**
     * True from get() until the download's end is reported, whether it succeeded, failed or was
     * cancelled.
     */
    boolean isInProgress(String editionGuid);

    /**
     * Downloads the edition; the listener hears its progress, then gets the edition, or fails
     * with ALREADY_DOWNLOADED when it is on the device.
     */
    void get(String editionGuid, String pubGuid, IContentManager.IContentProgressListener listener);

    /**
     * Does nothing when no download of the edition is under way. Otherwise the listener first
     * hears the current progress and state.
     */
    void addDownloadListener(String editionGuid, IContentManager.IContentProgressListener listener);

    /**
     * Only marks the download cancelled; it stops at its next check.
     */
    void cancelDownload(String pubGuid, String editionGuid);

    /** Deletes the edition, its pages and its files. */
    void remove(String editionGuid, IContentManager.IContentListener<PageCollection> listener);
}

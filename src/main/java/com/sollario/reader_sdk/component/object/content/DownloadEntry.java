/*
 * Tracks one edition download: its ids, the zip path, its options, its state and progress, and the
 * listeners to tell about it. State and progress are volatile, so a value written on a download
 * thread is seen by readers on other threads. Listeners sit in a copy-on-write list, so it can be
 * iterated while others add or remove. An entry starts QUEUED. clone gives a snapshot with its own
 * listener list.
 */
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An edition download: where its zip goes, how far it is and who listens to it.
 */
public class DownloadEntry implements Cloneable {
    private String mEditionGuid;
    private String mPubGuid;
    private String mZipLocation;
    private ContentOptions mContentOptions;
    /**
     * Every new entry starts QUEUED until someone calls setState.
     */
    private volatile PSEditionManager.PSDownloadState mState = PSEditionManager.PSDownloadState.QUEUED;
    private volatile int mProgress;
    /**
     * Iteration works on a snapshot, so adding or removing a listener while others are being
     * notified doesn't throw ConcurrentModificationException.
     */
    private List<IContentManager.IContentProgressListener> mListeners = new CopyOnWriteArrayList<>();

    public String getEditionGuid() {
        return mEditionGuid;
    }

    public void setEditionGuid(String editionGuid) {
        mEditionGuid = editionGuid;
    }

    public String getPubGuid() {
        return mPubGuid;
    }

    public void setPubGuid(String pubGuid) {
        mPubGuid = pubGuid;
    }

    public void setZipLocation(String zipLocation) {
        mZipLocation = zipLocation;
    }

    public ContentOptions getContentOptions() {
        return mContentOptions;
    }

    public void setContentOptions(ContentOptions contentOptions) {
        mContentOptions = contentOptions;
    }

    public PSEditionManager.PSDownloadState getState() {
        return mState;
    }

    public void setState(PSEditionManager.PSDownloadState state) {
        mState = state;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    /**
     * Returns the live list, so callers register and remove listeners on it directly.
     */
    public List<IContentManager.IContentProgressListener> getListeners() {
        return mListeners;
    }

    /** A copy with its own listener list. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DownloadEntry copy = (DownloadEntry) super.clone();
        // super.clone copies fields shallowly. Without this line the copy and the original would
        // share one list, and a listener added to either would be added to both. Other references,
        // such as the ContentOptions, stay shared.
        copy.mListeners = new CopyOnWriteArrayList<>(mListeners);
        return copy;
    }
}

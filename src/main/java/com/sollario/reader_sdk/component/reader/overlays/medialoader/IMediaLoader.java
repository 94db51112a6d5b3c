/*
 * The contract for loading the media objects on a reader page and opening one of them, with a load
 * method for each media type plus a general one that also takes a lastModified value.
 */
package com.sollario.reader_sdk.component.reader.overlays.medialoader;

import android.app.Activity;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

import java.util.List;

/**
 * Loads a page's media overlays and opens a tapped one by its media type.
 */
public interface IMediaLoader {

    void handleUnknown(MediaObject mediaObject);

    /**
     * The page's media objects come back through the listener as a list, not as a return value.
     */
    void loadOverlays(ReaderPage page, IContentManager.IContentListListener<List<MediaObject>> contentListListener);

    <T extends PageCollection> void loadLinkMediaObject(Activity activity, MediaObject mediaObject, T edition);

    <T extends PageCollection> void loadArticleMediaObject(Activity activity, MediaObject mediaObject, T edition);

    <T extends PageCollection> void loadOVideoMediaObject(Activity activity, MediaObject mediaObject, T edition);

    <T extends PageCollection> void loadGalleryMediaObject(Activity activity, MediaObject mediaObject, T edition);

    <T extends PageCollection> void loadVideoMediaObject(Activity activity, MediaObject mediaObject, T edition);

    <T extends PageCollection> void loadMediaObject(Activity activity, MediaObject mediaObject, T edition, long lastModified);

    String getArticleIdFromMediaObject(MediaObject mediaObject);
}

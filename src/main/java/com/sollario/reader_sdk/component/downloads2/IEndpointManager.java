package com.sollario.reader_sdk.component.downloads2;

import android.net.Uri;

import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;

/**
 * The feed's addresses.
 */
public interface IEndpointManager {

    /** The general config. */
    Uri getConfigEndpoint();

    /** The config of the collection's publication; the general one for null. */
    Uri getConfigEndpoint(PageCollection pageCollection);

    /** An edition and the list of its pages. */
    Uri getEditionEndpoint(String editionGuid);

    /** A publication and its editions. */
    Uri getPublicationEndpoint(String publicationGuid);

    /**
     * pageNum and size are passed as text. lastModified becomes part of the address, so a changed
     * value gives a different address.
     */
    Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String size, long lastModified);

    Uri getPageJpgEndpoint(String pageId, long lastModified);

    /**
     * Address of the media object's file within its edition.
     */
    Uri getMediaFileEndpoint(MediaObject mediaObject, long lastModified);
}

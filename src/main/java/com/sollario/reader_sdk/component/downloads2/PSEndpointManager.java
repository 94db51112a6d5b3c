/*
 * Turns string resources that hold url templates into Uris for the feed's config, edition,
 * publication, page image, page jpg and media file requests. Each public getter names one template
 * resource and passes placeholder names with their values to endpoint, which replaces each {NAME}
 * and parses the result. The API key comes from the reader manager only when it is the SDK's
 * ReaderManager.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.net.Uri;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;

/**
 * Builds the feed's addresses from the "urls_endPoints_*" strings, whose {NAME} parts are filled
 * in; {APIKEY} is the key the SDK was started with.
 */
public class PSEndpointManager extends BaseManager implements IEndpointManager {

    public PSEndpointManager(IReaderManager readerManager) {
        super(readerManager);
    }

    /**
     * Arguments alternate name and value, so the loop steps by two and ignores a trailing name
     * that has no value. A placeholder that is never passed stays in the url literally.
     */
    protected Uri endpoint(int resource, String... namesAndValues) {
        String url = mApplication.getString(resource);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1];
            // Values are percent-encoded and a null value becomes empty text; for a template
            // "p/{PAGEID}" with PAGEID "x y" the url becomes "p/x%20y".
            url = url.replace("{" + namesAndValues[i] + "}", value == null ? "" : Uri.encode(value));
        }
        return Uri.parse(url);
    }

    /**
     * This is null for any other IReaderManager implementation, which then empties {APIKEY} in the
     * templates that use it.
     */
    private String apiKey() {
        return mReaderManager instanceof com.sollario.reader_sdk.ReaderManager
                ? ((com.sollario.reader_sdk.ReaderManager) mReaderManager).getApiKey() : null;
    }

    @Override
    public Uri getConfigEndpoint() {
        return endpoint(R.string.urls_endPoints_config, "APIKEY", apiKey());
    }

    @Override
    public Uri getConfigEndpoint(PageCollection pageCollection) {
        if (pageCollection == null) return getConfigEndpoint();
        // Only PUBGUID is filled for the publication config template.
        return endpoint(R.string.urls_endPoints_configPublication, "PUBGUID", pageCollection.getPublicationId());
    }

    @Override
    public Uri getEditionEndpoint(String editionGuid) {
        return endpoint(R.string.urls_endPoints_edition, "EDITIONGUID", editionGuid, "APIKEY", apiKey());
    }

    @Override
    public Uri getPublicationEndpoint(String publicationGuid) {
        return endpoint(R.string.urls_endPoints_publication, "PUBGUID", publicationGuid, "APIKEY", apiKey());
    }

    @Override
    public Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String size, long lastModified) {
        // lastModified goes in as decimal text, so a changed timestamp gives a different url for
        // the same page.
        return endpoint(R.string.urls_endPoints_imageByPnum, "EDITIONGUID", editionGuid, "PAGENUM", pageNum,
                "SIZE", size, "LASTMODIFIED", String.valueOf(lastModified));
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId, long lastModified) {
        return endpoint(R.string.urls_endPoints_pageJpg, "PAGEID", pageId, "LASTMODIFIED", String.valueOf(lastModified));
    }

    @Override
    public Uri getMediaFileEndpoint(MediaObject mediaObject, long lastModified) {
        return endpoint(R.string.urls_endPoints_mediaFile, "EDITIONGUID", mediaObject.getEditionGuid(),
                "FILE", mediaObject.getFile(), "LASTMODIFIED", String.valueOf(lastModified));
    }
}

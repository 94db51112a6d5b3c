/*
 * Declares the content reads the reader uses, each answering through a callback instead of a
 * return value, except the LiveData page lists, which the caller observes. The listener types pair
 * a success call with a failure that carries a ContentException, and the progress one also reports
 * download progress by guid. The requests cover configs, editions and publications, pages with
 * their overlays and article content, and images.
 */
package com.sollario.reader_sdk.component.content;

import android.net.Uri;

import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.utilities.Listeners;

import java.util.List;

/**
 * Reads the reader's content: the config, editions and their pages, from the database, the files
 * on disk and the feed. Listeners are called on a worker thread.
 */
public interface IContentManager {

    /**
     * Has the same two calls as IContentListListener, used for single objects; the two types are
     * not interchangeable.
     */
    interface IContentListener<T> {
        void deliverContent(T content);

        void failed(ContentException e);
    }

    interface IContentListListener<T> {
        void deliverContent(T content);

        void failed(ContentException e);
    }

    /**
     * Adds progressUpdate, taking a guid, a percent and a PSEditionManager download state, to the
     * two calls of the other listeners.
     */
    interface IContentProgressListener {
        void progressUpdate(String guid, int percent, PSEditionManager.PSDownloadState state);

        void deliverContent(IContent content);

        void failed(ContentException e);
    }

    void getConfig(Uri uri, IContentListener<PSConfig> listener);

    /**
     * A config by name, the feed's config of the publication of that guid, or a config file: an
     * asset ("file:///android_asset/...") or a file url or path.
     */
    void getConfig(String nameOrFileUrl, IContentListener<PSConfig> listener);

    /** The SDK's own default config. */
    void getConfig(IContentListener<PSConfig> listener);

    /**
     * Completion comes through the utilities' complete and failed listener, not through a
     * ContentException.
     */
    void cacheConfigResources(PSConfig config, Listeners.CompleteFailedListener listener);

    void getEdition(String editionGuid, IContentListener<PageCollection> listener);

    void getEdition(String editionGuid, String pageType, IContentListener<PageCollection> listener);

    /**
     * Fills the edition's articles; the options can name the article list url.
     */
    void getEditionArticlesOnly(ReaderEdition edition, ContentOptions options, IContentListener<PageCollection> listener);

    void getEditionListFromDb(boolean downloaded, IContentListListener<List<PageCollection>> listener);

    void getEditionListFromDb(List<String> editionGuids, IContentListListener<List<PageCollection>> listener);

    void getPageListFromDb(String editionGuid, ContentOptions options, IContentListListener<List<? extends BaseReaderPage>> listener);

    void getPageFromDb(ContentOptions options, IContentListener<BaseReaderPage> listener);

    /**
     * The LiveData methods return at once; their lists arrive when observed, not through a
     * listener.
     */
    LiveData<List<ReaderPage>> getLivePageListFromDb(String editionGuid, String pageType, boolean bookmarked);

    LiveData<List<ReaderPage>> getLivePageListFromDb(String editionGuid, boolean bookmarked);

    LiveData<List<ReaderPage>> getLivePageListFromDb(boolean bookmarked);

    LiveData<List<ReaderPage>> getLivePageListFromDb2(String pageType, boolean bookmarked);

    void updatePage(ReaderPage page, IContentListener<ReaderPage> listener);

    void getOverlays(ReaderPage page, IContentListListener<List<MediaObject>> listener);

    void getPublication(ContentOptions options, IContentListener<ReaderPublication> listener);

    void getPopupContentObject(ReaderPage page, IContentListener<PopupContentObject> listener);

    void getImage(String url, ContentOptions options, IContentListener<ByteContent> listener);
}

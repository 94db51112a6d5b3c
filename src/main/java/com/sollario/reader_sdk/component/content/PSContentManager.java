/*
 * Each public read follows one of two paths: database and file reads run inside work() on a task
 * submitted to PSThreadManager, and network reads go through fetch(), which hands Volley's answer
 * to such a task as well. The exceptions are argument checks that fail at once and a request that
 * cannot be queued, both reported on the caller's thread. Page-type strings pick the DAO: "popup"
 * means the article table, anything else the edition-page table. The static parse methods turn the
 * feed's JSON into edition, page and article objects and hold no state.
 */
package com.sollario.reader_sdk.component.content;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.cache.CacheEntryRequest;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.object.db.ReaderDatabase;
import com.sollario.reader_sdk.component.object.db.dao.BaseReaderPageDao;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.utilities.Listeners;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the reader's content. The feed's JSON and images come through the Volley queue (and its
 * disk cache); the database and files are read on a worker thread, where listeners are called.
 * <p>
 * The feed's JSON: an edition is {"editionguid", "publicationGuid", "publication", "name", "date",
 * "lastmodified", "url", "andZipUrl", "isencrypted", "pages" (the count), "popupListUrl"}; a
 * publication is {"publicationGuid", "publication", "editions": [edition, ...]}; an edition's pages
 * ("pages.json" in its zip) are {"pages": [{"pageguid", "pageNumber", "name", "file",
 * "thumbnail", "thumbnailUrl", "mediaObjectsUrl"}], "sections": [{"name", "startPage"}]}; its
 * article list (at "popupListUrl") is [{"pageguid", "pageNumber", "name", "url", "author",
 * "thumbnailUrl"}].
 */
public class PSContentManager extends BaseManager implements IContentManager {
    private static final String TAG = "PS_" + "PSContentManager";
    /**
     * The part after this prefix is the path inside the app's assets.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";
    /**
     * Page-type values, compared ignoring case when choosing a DAO.
     */
    public static final String PAGE_TYPE_NORMAL = "normal";
    public static final String PAGE_TYPE_POPUP = "popup";

    public PSContentManager(IReaderManager readerManager) {
        super(readerManager);
    }

    protected ReaderDatabase db() {
        return mReaderManager.getDatabase();
    }

    /**
     * Every database or file step below goes through here, so listeners are called from a
     * submitted task.
     */
    private void work(Runnable runnable) {
        PSThreadManager.getInstance().submit(runnable);
    }

    /**
     * Fetches the url's body through the Volley queue with the feed's headers. Volley may answer
     * twice (a stale cached copy, then the fresh one): only the first answer is passed on.
     */
    protected void fetch(final String url, final IContentListener<byte[]> once) {
        // Shared by both wrapper calls, so whichever answer comes first wins and later ones,
        // success or failure, are dropped.
        final java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        final IContentListener<byte[]> listener = new IContentListener<byte[]>() {
            @Override
            public void deliverContent(byte[] content) {
                if (answered.compareAndSet(false, true)) once.deliverContent(content);
            }

            @Override
            public void failed(ContentException e) {
                if (answered.compareAndSet(false, true)) once.failed(e);
            }
        };
        try {
            CacheEntryRequest request = new CacheEntryRequest(url, true,
                    (requestUrl, entry) -> work(() -> {
                        // A success callback without a cache entry is treated as a connection
                        // error.
                        if (entry == null) listener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG));
                        else listener.deliverContent(entry.data);
                    }),
                    new CacheEntryRequest.CacheEntryFailureListener() {
                        @Override
                        public void onErrorSFResponse(String requestUrl, CacheEntryRequest request, VolleyError error) {
                            // The second failure callback takes the same path, so both report the
                            // same reason.
                            onErrorResponse(error);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            // Example: an error whose response has status 404 fails with
                            // NOT_FOUND; an error with no response, such as a timeout, fails with
                            // CONNECTION_ERROR.
                            ContentException.Reason reason = response != null && response.statusCode == 404
                                    ? ContentException.Reason.NOT_FOUND : ContentException.Reason.CONNECTION_ERROR;
                            work(() -> listener.failed(new ContentException(reason, TAG, error)));
                        }
                    });
            // Queued on the shared queue obtained with the application context.
            RequestQueueSingleton.getInstance(mApplication).addToRequestQueue(request);
        } catch (Throwable t) {
            // Only a failure to build or queue the request lands here, and it is reported at once
            // on the caller's thread.
            listener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, t));
        }
    }

    private void fetchJson(String url, final IContentListener<String> listener) {
        fetch(url, new IContentListener<byte[]>() {
            @Override
            public void deliverContent(byte[] content) {
                // Decoded as UTF-8 whatever the response says about its charset.
                listener.deliverContent(new String(content, StandardCharsets.UTF_8));
            }

            @Override
            public void failed(ContentException e) {
                listener.failed(e);
            }
        });
    }

    // ---- config

    @Override
    public void getConfig(Uri uri, final IContentListener<PSConfig> listener) {
        // A null uri fails at once on the caller's thread, without a worker hop.
        if (uri == null) {
            listener.failed(new ContentException(ContentException.Reason.INVALID_CONFIG, TAG));
            return;
        }
        // A file uri is read from disk by the string overload instead of being fetched.
        if ("file".equals(uri.getScheme())) {
            getConfig(uri.toString(), listener);
            return;
        }
        fetchJson(uri.toString(), new IContentListener<String>() {
            @Override
            public void deliverContent(String json) {
                deliverConfig(json, listener);
            }

            @Override
            public void failed(ContentException e) {
                listener.failed(e);
            }
        });
    }

    @Override
    public void getConfig(final String nameOrFileUrl, final IContentListener<PSConfig> listener) {
        // A string without a slash is used as a publication id: a throwaway edition carrying that
        // id lets the endpoint manager build the publication's config url.
        if (!nameOrFileUrl.contains("/")) {
            PageCollection publication = new ReaderEdition();
            publication.setPublicationId(nameOrFileUrl);
            getConfig(mReaderManager.getEndpointManager().getConfigEndpoint(publication), listener);
            return;
        }
        work(() -> {
            try {
                String json;
                if (nameOrFileUrl.startsWith(ASSET_PREFIX)) {
                    try (InputStream in = mApplication.getAssets().open(nameOrFileUrl.substring(ASSET_PREFIX.length()))) {
                        json = new String(readAll(in), StandardCharsets.UTF_8);
                    }
                } else {
                    String path = nameOrFileUrl.startsWith("file:") ? Uri.parse(nameOrFileUrl).getPath() : nameOrFileUrl;
                    json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
                }
                deliverConfig(json, listener);
            } catch (Throwable t) {
                // Any read or decode error, including a missing file, fails as INVALID_CONFIG.
                listener.failed(new ContentException(ContentException.Reason.INVALID_CONFIG, TAG, t));
            }
        });
    }

    @Override
    public void getConfig(final IContentListener<PSConfig> listener) {
        // Goes through work() so even this answer reaches the listener from a submitted task.
        work(() -> listener.deliverContent(new PSConfig()));
    }

    /**
     * Runs on whichever thread delivered the JSON; a parse error and a null result both end as
     * INVALID_CONFIG.
     */
    private void deliverConfig(String json, IContentListener<PSConfig> listener) {
        PSConfig config;
        try {
            config = PSConfig.fromJson(json);
        } catch (Throwable t) {
            listener.failed(new ContentException(ContentException.Reason.INVALID_CONFIG, TAG, t));
            return;
        }
        if (config == null) listener.failed(new ContentException(ContentException.Reason.INVALID_CONFIG, TAG));
        else listener.deliverContent(config);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Reads in 8 KB chunks until read() returns -1; closing the stream is left to the caller.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        return out.toByteArray();
    }

    /**
     * Fetches the icons of the config's items into the cache; fails when any of them fails.
     */
    @Override
    public void cacheConfigResources(PSConfig config, final Listeners.CompleteFailedListener listener) {
        final List<String> urls = new ArrayList<>();
        if (config != null) {
            // Icons are gathered from the article header's left and right items and from the
            // floating menu, for every item state.
            List<IConfigItem> items = new ArrayList<>(config.articles.header.items.left);
            items.addAll(config.articles.header.items.right);
            items.addAll(config.articles.floatingMenu.items);
            for (IConfigItem item : items) {
                for (PSConfigItemState.ITEM_STATE state : PSConfigItemState.ITEM_STATE.values()) {
                    PSConfigItemState itemState = item == null ? null : item.getState(state);
                    // Duplicates are dropped, so an icon used by several states or items is
                    // fetched once; null items and states without a url add nothing.
                    if (itemState != null && !TextUtils.isEmpty(itemState.url) && !urls.contains(itemState.url)) {
                        urls.add(itemState.url);
                    }
                }
            }
        }
        // With nothing to fetch, complete is still called, through work().
        if (urls.isEmpty()) {
            work(listener::complete);
            return;
        }
        // One count per url; the listener fires only when the last answer arrives.
        final AtomicInteger left = new AtomicInteger(urls.size());
        // A one-slot array so the anonymous listeners can set it; it is only ever set to true.
        final boolean[] failed = {false};
        for (String url : urls) {
            fetch(url, new IContentListener<byte[]>() {
                @Override
                public void deliverContent(byte[] content) {
                    done();
                }

                @Override
                public void failed(ContentException e) {
                    failed[0] = true;
                    done();
                }

                private void done() {
                    // Example: with 3 urls where the second fails, the count goes 3, 2, 1, 0, and
                    // at 0 failed is called once because the flag was set.
                    if (left.decrementAndGet() == 0) {
                        if (failed[0]) listener.failed();
                        else listener.complete();
                    }
                }
            });
        }
    }

    // ---- editions

    @Override
    public void getEdition(String editionGuid, IContentListener<PageCollection> listener) {
        getEdition(editionGuid, null, listener);
    }

    /**
     * The stored edition, else the feed's. With a page type its pages of that type come as its
     * page groups, and with "popup" also as its articles (fetched from its article list when none
     * are stored).
     */
    @Override
    public void getEdition(final String editionGuid, final String pageType, final IContentListener<PageCollection> listener) {
        // An empty or null guid fails at once on the caller's thread.
        if (TextUtils.isEmpty(editionGuid)) {
            listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        work(() -> {
            try {
                // The stored edition wins; the feed is asked only when the database has no row.
                ReaderEdition stored = db().readerEditionDao().getEdition(editionGuid);
                if (stored != null) {
                    withPages(stored, pageType, listener);
                    return;
                }
            } catch (Throwable t) {
                // A database error ends the request here; it does not fall back to the feed.
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                return;
            }
            fetchJson(mReaderManager.getEndpointManager().getEditionEndpoint(editionGuid).toString(), new IContentListener<String>() {
                @Override
                public void deliverContent(String json) {
                    try {
                        // parseEdition gives null when the JSON has no editionguid, and that is
                        // turned into a failure.
                        ReaderEdition edition = parseEdition(new JSONObject(json));
                        if (edition == null) throw new Exception("No edition in " + json);
                        // The requested guid overrides the one in the feed's JSON.
                        edition.setEditionGuid(editionGuid);
                        withPages(edition, pageType, listener);
                    } catch (Throwable t) {
                        listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG, t));
                    }
                }

                @Override
                public void failed(ContentException e) {
                    // Network failures are rewrapped as INVALID_EDITION with the original kept as
                    // the cause, so NOT_FOUND does not reach the caller as the reason.
                    listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG, e));
                }
            });
        });
    }

    /**
     * Called from a submitted task on both paths of getEdition, which matters because it reads the
     * database directly.
     */
    private void withPages(final ReaderEdition edition, String pageType, final IContentListener<PageCollection> listener) {
        // Example: a page type of "Popup" also matches, since the check ignores case.
        if (PAGE_TYPE_POPUP.equalsIgnoreCase(pageType)) {
            ContentOptions options = new ContentOptions();
            // The edition's own article-list url is passed as the options' url for
            // getEditionArticlesOnly.
            options.additionalUrl = edition.getPopupListUrl();
            getEditionArticlesOnly(edition, options, new IContentListener<PageCollection>() {
                @Override
                public void deliverContent(PageCollection content) {
                    // The articles also become the page groups, so callers reading page groups see
                    // articles for this type.
                    edition.setPageGroups(edition.getArticles());
                    listener.deliverContent(edition);
                }

                @Override
                public void failed(ContentException e) {
                    listener.failed(e);
                }
            });
            return;
        }
        // Any other non-empty type, "normal" or not, loads the edition's rows from the
        // edition-page table; with no type the page groups are left as they are.
        if (!TextUtils.isEmpty(pageType)) {
            edition.setPageGroups(PageGroups.single(db().readerPageDao().getPages(edition.getId())));
        }
        listener.deliverContent(edition);
    }

    @Override
    public void getEditionArticlesOnly(final ReaderEdition edition, final ContentOptions options, final IContentListener<PageCollection> listener) {
        work(() -> {
            List<PopupPage> stored = db().popupPageDao().getPages(edition.getId(), PAGE_TYPE_POPUP);
            // A non-empty additionalUrl in the options overrides the edition's own list url.
            String url = options != null && !TextUtils.isEmpty(options.additionalUrl) ? options.additionalUrl : edition.getPopupListUrl();
            // Stored articles are used without fetching; with none stored and no url, an empty
            // group is delivered rather than a failure.
            if (!stored.isEmpty() || TextUtils.isEmpty(url)) {
                edition.setArticles(PageGroups.single(stored));
                listener.deliverContent(edition);
                return;
            }
            fetchJson(url, new IContentListener<String>() {
                @Override
                public void deliverContent(String json) {
                    try {
                        List<PopupPage> articles = parseArticles(edition, new JSONArray(json));
                        // The articles are inserted first and then read back, so the edition gets
                        // the rows as stored rather than the parsed objects.
                        db().popupPageDao().insertPages(articles);
                        edition.setArticles(PageGroups.single(db().popupPageDao().getPages(edition.getId(), PAGE_TYPE_POPUP)));
                        listener.deliverContent(edition);
                    } catch (Throwable t) {
                        // Bad JSON and a database error both fail as INVALID_ARTICLES.
                        listener.failed(new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG, t));
                    }
                }

                @Override
                public void failed(ContentException e) {
                    listener.failed(new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG, e));
                }
            });
        });
    }

    @Override
    public void getEditionListFromDb(final boolean downloaded, final IContentListListener<List<PageCollection>> listener) {
        work(() -> {
            try {
                // Copied into a list of the base type to match the listener's element type.
                listener.deliverContent(new ArrayList<PageCollection>(db().readerEditionDao().getEditions(downloaded)));
            } catch (Throwable t) {
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void getEditionListFromDb(final List<String> editionGuids, final IContentListListener<List<PageCollection>> listener) {
        work(() -> {
            try {
                // The guid list is copied before the query, so the caller's own list is not handed
                // to the DAO.
                listener.deliverContent(new ArrayList<PageCollection>(db().readerEditionDao().getEditions(new ArrayList<>(editionGuids))));
            } catch (Throwable t) {
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public void getPublication(final ContentOptions options, final IContentListener<ReaderPublication> listener) {
        // The options' uniqueId carries the publication guid; without one the request fails at
        // once on the caller's thread, as INVALID_CONFIG.
        String pubGuid = options == null ? null : options.uniqueId;
        if (TextUtils.isEmpty(pubGuid)) {
            listener.failed(new ContentException(ContentException.Reason.INVALID_CONFIG, TAG));
            return;
        }
        fetchJson(mReaderManager.getEndpointManager().getPublicationEndpoint(pubGuid).toString(), new IContentListener<String>() {
            @Override
            public void deliverContent(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    ReaderPublication publication = new ReaderPublication();
                    // Falls back to the requested guid when the JSON has none.
                    publication.setId(root.optString("publicationGuid", pubGuid));
                    publication.setName(root.optString("publication"));
                    JSONArray editions = root.optJSONArray("editions");
                    for (int i = 0; editions != null && i < editions.length(); i++) {
                        ReaderEdition edition = parseEdition(editions.getJSONObject(i));
                        // Entries without an editionguid are skipped rather than failing the whole
                        // publication.
                        if (edition == null) continue;
                        // An edition without its own publication guid takes the publication's.
                        if (TextUtils.isEmpty(edition.getPublicationId())) edition.setPublicationId(publication.getId());
                        publication.getEditions().add(edition);
                    }
                    listener.deliverContent(publication);
                } catch (Throwable t) {
                    listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG, t));
                }
            }

            @Override
            public void failed(ContentException e) {
                listener.failed(e);
            }
        });
    }

    // ---- pages

    @SuppressWarnings("unchecked")
    private BaseReaderPageDao<ReaderPage> pageDao(String pageType) {
        // Example: "POPUP" gives the article DAO, while null, "" or "normal" give the edition-page
        // DAO; the double cast lets both be used as one DAO type.
        return PAGE_TYPE_POPUP.equalsIgnoreCase(pageType)
                ? (BaseReaderPageDao<ReaderPage>) (BaseReaderPageDao<?>) db().popupPageDao()
                : db().readerPageDao();
    }

    /**
     * Downloaded pages (options.downloaded), else the edition's pages of the options' page type;
     * edition pages and articles both when no page type is given.
     */
    @Override
    public void getPageListFromDb(final String editionGuid, final ContentOptions options, final IContentListListener<List<? extends BaseReaderPage>> listener) {
        work(() -> {
            try {
                String pageType = options == null ? null : options.pageType;
                List<ReaderPage> pages = new ArrayList<>();
                // No page type means both types are read in turn, edition pages first, then
                // articles.
                for (String type : TextUtils.isEmpty(pageType) ? new String[]{PAGE_TYPE_NORMAL, PAGE_TYPE_POPUP} : new String[]{pageType}) {
                    // With downloaded set, each table's downloaded pages of the edition are read
                    // without a type filter; otherwise getPages gets the given type, or null when
                    // both types are read.
                    if (options != null && options.downloaded) pages.addAll(pageDao(type).getDownloadedPages(editionGuid, true));
                    else pages.addAll(pageDao(type).getPages(editionGuid, TextUtils.isEmpty(pageType) ? null : pageType));
                }
                listener.deliverContent(pages);
            } catch (Throwable t) {
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /** The page with the options' page id, as an edition page or, for "popup", an article. */
    @Override
    public void getPageFromDb(final ContentOptions options, final IContentListener<BaseReaderPage> listener) {
        work(() -> {
            try {
                // Null options or an empty page id skip the query and fail as INVALID_PAGE, the
                // same as a page that is not found.
                ReaderPage page = options == null || TextUtils.isEmpty(options.pageId) ? null : pageDao(options.pageType).getPage(null, options.pageId);
                if (page == null) listener.failed(new ContentException(ContentException.Reason.INVALID_PAGE, TAG));
                else listener.deliverContent(page);
            } catch (Throwable t) {
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb(String editionGuid, String pageType, boolean bookmarked) {
        // The type picks both the DAO and the query's type filter.
        return pageDao(pageType).getLivePages(editionGuid, pageType, bookmarked);
    }

    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb(String editionGuid, boolean bookmarked) {
        // These two read only the edition-page table, never articles.
        return db().readerPageDao().getLivePages(editionGuid, bookmarked);
    }

    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb(boolean bookmarked) {
        return db().readerPageDao().getLivePages(bookmarked);
    }

    @Override
    public LiveData<List<ReaderPage>> getLivePageListFromDb2(String pageType, boolean bookmarked) {
        return pageDao(pageType).getLivePages2(pageType, bookmarked);
    }

    /** Stores the page as it is, adding it when it is not stored. */
    @Override
    public void updatePage(final ReaderPage page, final IContentListener<ReaderPage> listener) {
        work(() -> {
            try {
                // The DAO is chosen by the object's class, not by its page-type field.
                BaseReaderPageDao<ReaderPage> dao = pageDao(page instanceof PopupPage ? PAGE_TYPE_POPUP : PAGE_TYPE_NORMAL);
                // An insert returning -1 is taken to mean the row already exists, and the row is
                // then replaced.
                if (dao.insert(page) == -1) dao.replace(page);
                // The listener may be null.
                if (listener != null) listener.deliverContent(page);
            } catch (Throwable t) {
                if (listener != null) listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /** The page's overlays, fetched from its "mediaObjectsUrl" when it has none. */
    @Override
    public void getOverlays(final ReaderPage page, final IContentListListener<List<MediaObject>> listener) {
        // A page whose overlays are already set, even to an empty list, is not fetched again; a
        // page with neither overlays nor a url gets an empty list.
        if (page.getMediaObjects() != null || TextUtils.isEmpty(page.getMediaObjectsUrl())) {
            work(() -> listener.deliverContent(page.getMediaObjects() == null ? new ArrayList<>() : page.getMediaObjects()));
            return;
        }
        fetchJson(page.getMediaObjectsUrl(), new IContentListener<String>() {
            @Override
            public void deliverContent(String json) {
                try {
                    List<MediaObject> mediaObjects = com.sollario.reader_sdk.component.object.db.Converters.fromStringToMediaObjectList(json);
                    // Kept only on the page object; nothing here writes the overlays to the
                    // database.
                    page.setMediaObjects(mediaObjects);
                    listener.deliverContent(mediaObjects);
                } catch (Throwable t) {
                    listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                }
            }

            @Override
            public void failed(ContentException e) {
                listener.failed(e);
            }
        });
    }

    /**
     * The article's HTML, from its file when it is on the device, else from its url; the headline,
     * image and share link are read from its title and "og:" meta tags, else from the page.
     */
    @Override
    public void getPopupContentObject(final ReaderPage page, final IContentListener<PopupContentObject> listener) {
        work(() -> {
            try {
                // When the page has its content on the device, the file is read and the url is not
                // used, even if the read fails.
                if (page.hasContent()) {
                    listener.deliverContent(popupContent(page, new String(Files.readAllBytes(new File(page.getFullPath()).toPath()), StandardCharsets.UTF_8)));
                    return;
                }
            } catch (Throwable t) {
                listener.failed(new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG, t));
                return;
            }
            // With neither a file on the device nor a url there is nothing to load, so it fails as
            // INVALID_ARTICLES.
            if (TextUtils.isEmpty(page.getUrl())) {
                listener.failed(new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG));
                return;
            }
            // The HTML is fetched as text through the JSON path, so it is decoded as UTF-8.
            fetchJson(page.getUrl(), new IContentListener<String>() {
                @Override
                public void deliverContent(String html) {
                    listener.deliverContent(popupContent(page, html));
                }

                @Override
                public void failed(ContentException e) {
                    listener.failed(e);
                }
            });
        });
    }

    private static PopupContentObject popupContent(ReaderPage page, String html) {
        Document document = Jsoup.parse(html);
        PopupContentObject content = new PopupContentObject();
        content.setId(page.getId());
        content.setUrl(page.getUrl());
        content.setBody(html);
        // Example: with no og:title and an empty title tag, the page's display name becomes the
        // headline.
        content.setHeadline(firstOf(meta(document, "og:title"), document.title(), page.getDisplayName()));
        content.setImageUrl(firstOf(meta(document, "og:image"), page.getThumbnailUrl()));
        // The share link falls back to the page url, then to the page id.
        content.setShareLink(firstOf(meta(document, "og:url"), page.getUrl(), page.getId()));
        // Articles also keep the built content on the page object.
        if (page instanceof PopupPage) ((PopupPage) page).setPageContent(content);
        return content;
    }

    private static String meta(Document document, String property) {
        // Takes the first matching meta tag; when there is none it gives null, which firstOf
        // skips.
        Element element = document.selectFirst("meta[property=" + property + "]");
        return element == null ? null : element.attr("content");
    }

    /**
     * Null and empty strings are both skipped; if every value is empty the result is null.
     */
    private static String firstOf(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) return value;
        }
        return null;
    }

    /** The image's bytes: a file path or file url from the disk, else through the cache. */
    @Override
    public void getImage(final String url, ContentOptions options, final IContentListener<ByteContent> listener) {
        if (TextUtils.isEmpty(url)) {
            listener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG));
            return;
        }
        // A leading slash or a file: prefix means a local file; anything else is fetched through
        // the cache.
        if (url.startsWith("/") || url.startsWith("file:")) {
            work(() -> {
                try {
                    ByteContent content = new ByteContent();
                    content.setUrl(url);
                    // A file url is turned into its path first.
                    content.setContent(Files.readAllBytes(new File(url.startsWith("file:") ? Uri.parse(url).getPath() : url).toPath()));
                    listener.deliverContent(content);
                } catch (Throwable t) {
                    listener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG, t));
                }
            });
            return;
        }
        fetch(url, new IContentListener<byte[]>() {
            @Override
            public void deliverContent(byte[] bytes) {
                ByteContent content = new ByteContent();
                content.setUrl(url);
                content.setContent(bytes);
                listener.deliverContent(content);
            }

            @Override
            public void failed(ContentException e) {
                // Fetch failures are rewrapped as INVALID_IMAGE, keeping the cause.
                listener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG, e));
            }
        });
    }

    // ---- the feed's JSON

    /** Reads an edition entry of the feed; null without an "editionguid". */
    public static ReaderEdition parseEdition(JSONObject json) {
        String guid = json.optString("editionguid");
        if (TextUtils.isEmpty(guid)) return null;
        ReaderEdition edition = new ReaderEdition();
        edition.setEditionGuid(guid);
        // opt gives null for a missing or JSON-null key, so absent fields stay null rather than
        // becoming text.
        edition.setPublicationId(opt(json, "publicationGuid"));
        edition.setPublicationName(opt(json, "publication"));
        edition.setName(opt(json, "name"));
        // The feed's name fills both the name and the display name.
        edition.setDisplayName(opt(json, "name"));
        edition.setDate(opt(json, "date"));
        edition.setUrl(opt(json, "url"));
        edition.setZipUrl(opt(json, "andZipUrl"));
        edition.setPopupListUrl(opt(json, "popupListUrl"));
        // Only the text "true", in any case, marks the edition encrypted; a missing key gives an
        // empty string and so false.
        edition.setIsEncrypted(Boolean.parseBoolean(json.optString("isencrypted")));
        String pages = json.optString("pages");
        // Example: "24" sets 24 pages, while "" or "24a" leave the count unset; the empty check is
        // there because isDigitsOnly accepts an empty string.
        if (TextUtils.isDigitsOnly(pages) && !pages.isEmpty()) edition.setPageCount(Integer.parseInt(pages));
        String lastModified = opt(json, "lastmodified");
        edition.setLastModifiedString(lastModified);
        // Kept both as the raw text and as milliseconds, which are 0 when the text cannot be
        // parsed.
        edition.setLastModified(parseTime(lastModified));
        return edition;
    }

    /** Reads an edition's "pages.json": its pages, and its sections into the edition. */
    public static List<ReaderPage> parsePages(ReaderEdition edition, JSONObject json) throws org.json.JSONException {
        List<ReaderSection> sections = new ArrayList<>();
        // Sections are optional; without the array the edition gets an empty list.
        JSONArray sectionsJson = json.optJSONArray("sections");
        for (int i = 0; sectionsJson != null && i < sectionsJson.length(); i++) {
            JSONObject sectionJson = sectionsJson.getJSONObject(i);
            ReaderSection section = new ReaderSection();
            section.name = sectionJson.optString("name");
            section.startPage = sectionJson.optInt("startPage");
            sections.add(section);
        }
        edition.setSections(sections);
        List<ReaderPage> pages = new ArrayList<>();
        // Unlike sections, the pages array is required; without it this throws JSONException.
        JSONArray pagesJson = json.getJSONArray("pages");
        for (int i = 0; i < pagesJson.length(); i++) {
            JSONObject pageJson = pagesJson.getJSONObject(i);
            ReaderPage page = new ReaderPage();
            fillPage(page, edition, pageJson, i);
            page.setPageType(PAGE_TYPE_NORMAL);
            page.setContentType("pdf");
            // The "file" value fills both the file name and the page file name.
            page.setFileName(opt(pageJson, "file"));
            page.setPageFileName(opt(pageJson, "file"));
            page.setThumbnailFileName(opt(pageJson, "thumbnail"));
            page.setMediaObjectsUrl(opt(pageJson, "mediaObjectsUrl"));
            pages.add(page);
        }
        return pages;
    }

    /** Reads an edition's article list. */
    public static List<PopupPage> parseArticles(ReaderEdition edition, JSONArray json) throws org.json.JSONException {
        List<PopupPage> articles = new ArrayList<>();
        // Each element must be an object, or getJSONObject throws and the whole list fails.
        for (int i = 0; i < json.length(); i++) {
            JSONObject articleJson = json.getJSONObject(i);
            PopupPage article = new PopupPage();
            fillPage(article, edition, articleJson, i);
            article.setPageType(PAGE_TYPE_POPUP);
            article.setContentType("html");
            article.setUrl(opt(articleJson, "url"));
            article.setAuthor(opt(articleJson, "author"));
            articles.add(article);
        }
        return articles;
    }

    private static void fillPage(ReaderPage page, ReaderEdition edition, JSONObject json, int index) {
        // Example: the first entry of edition "E" with no pageguid gets the id "E_1" and, with no
        // pageNumber, page number 1.
        page.setId(json.optString("pageguid", edition.getId() + "_" + (index + 1)));
        page.setEditionGuid(edition.getId());
        page.setPubGuid(edition.getPublicationId());
        page.setPageNum(json.optInt("pageNumber", index + 1));
        page.setName(opt(json, "name"));
        page.setDisplayName(opt(json, "name"));
        page.setThumbnailUrl(opt(json, "thumbnailUrl"));
        // Pages take the edition's last-modified time, not one of their own.
        page.setLastModified(edition.getLastModified());
    }

    private static String opt(JSONObject json, String key) {
        // isNull is true for a missing key and for JSON null, so both give null instead of the
        // text "null".
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /** An ISO time ("2024-05-01T06:00:00Z") in milliseconds, or 0. */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) return 0;
        // The form without milliseconds is tried first; text with milliseconds fails it and
        // matches the second.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // Parsed in GMT with a US locale, so the device's zone and language do not change
                // the result.
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                return format.parse(time).getTime();
            } catch (Exception ignored) {
            }
        }
        // Text matching neither pattern, such as one with a numeric offset instead of Z, gives 0.
        return 0;
    }
}

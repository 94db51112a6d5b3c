/*
 * Reads and clears bookmarks in the reader's database inside tasks submitted to PSThreadManager,
 * so results come back through the content listeners from those tasks. Edition pages and articles
 * sit behind two DAOs: getAllBookmarks merges both, and removeBookmarks picks the DAO for each
 * page by whether it is a PopupPage.
 */
package com.sollario.reader_sdk.component.bookmarks;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.db.ReaderDatabase;
import com.sollario.reader_sdk.component.object.db.dao.BaseReaderPageDao;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarked pages: edition pages and articles whose row is marked bookmarked.
 */
public class PSBookmarkManager extends BaseManager {
    private static final String TAG = "PS_" + "PSBookmarkManager";

    public PSBookmarkManager(IReaderManager readerManager) {
        super(readerManager);
    }

    private ReaderDatabase db() {
        return mReaderManager.getDatabase();
    }

    /** Edition pages first, then articles, each in page order. */
    public void getAllBookmarks(final IContentManager.IContentListListener<List<? extends BaseReaderPage>> listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                // A list of the base type lets the articles be appended after the edition pages.
                List<BaseReaderPage> pages = new ArrayList<>(db().readerPageDao().getPages(true));
                pages.addAll(db().popupPageDao().getPages(true));
                listener.deliverContent(pages);
            } catch (Throwable t) {
                // A database error reaches the listener as an EXCEPTION failure; no partial list
                // is delivered.
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /**
     * Unmarks the pages. With removeUnsaved, a page that is not part of a downloaded edition is
     * deleted, since it was only kept for its bookmark. The listener, if any, gets the pages.
     */
    @SuppressWarnings("unchecked")
    public void removeBookmarks(final List<IContent> pages, final PageCollection edition, final boolean removeUnsaved,
                                final IContentManager.IContentListListener<List<IContent>> listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                for (IContent content : pages) {
                    // Items that are not ReaderPage are skipped, but they still come back in the
                    // delivered list.
                    if (!(content instanceof ReaderPage)) continue;
                    ReaderPage page = (ReaderPage) content;
                    // The double cast only lets both DAOs be used through one element type.
                    BaseReaderPageDao<ReaderPage> dao = page instanceof PopupPage
                            ? (BaseReaderPageDao<ReaderPage>) (BaseReaderPageDao<?>) db().popupPageDao() : db().readerPageDao();
                    // The caller's page object itself is changed.
                    page.setIsBookmarked(false);
                    // Example: with removeUnsaved true, a page that is not downloaded is deleted,
                    // while a downloaded one is stored again with the flag cleared.
                    if (removeUnsaved && !page.isDownloaded()) dao.delete(page);
                    else dao.replace(page);
                }
                if (listener != null) listener.deliverContent(pages);
            } catch (Throwable t) {
                // Pages handled before a failure stay changed; the listener, if given, gets failed
                // instead of the list.
                if (listener != null) listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }
}

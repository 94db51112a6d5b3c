/*
 * Hosts one BookmarksFragment in the container layout. The fragment asks the bookmark manager for
 * all bookmarked pages, converts them to list items and shows them. Acting on a selection asks the
 * manager to remove those bookmarks and drops the same items from the list shown, without
 * reloading from the manager.
 */
package com.sollario.psreadersdk.activity.bookmarks;

import com.sollario.psreadersdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.BaseActivity;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.adapter.bookmarks.PSBookmarksListAdapter;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.viewholders.BookmarkVH;
import com.sollario.reader_sdk.fragment.popups.PSDownloadedFragment;

import java.util.List;

/**
 * The bookmarked pages and articles; a tap opens one, a long press removes its bookmark.
 */
public class PSBookmarksContainerActivity extends BaseActivity {

    @Override
    protected void doPostOnCreate(boolean hasLoadedArguments) {
        setContentView(R.layout.activity_ps_container);
        // Adds the fragment only when the container is empty, so after a configuration change the
        // restored fragment is kept instead of being joined by a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.ps_container) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.ps_container, new BookmarksFragment()).commitNow();
        }
    }

    /** The list of every bookmark. */
    public static class BookmarksFragment extends PSDownloadedFragment<IContent, BookmarkVH> {

        @Override
        protected BaseRecyclerViewAdapter<IContent, BookmarkVH> getAdapter() {
            return new PSBookmarksListAdapter(mItemClickListener, mItemLongClickListener);
        }

        @Override
        public void loadContent() {
            ReaderManagerInstance.getInstance().getBookmarkManager().getAllBookmarks(new IContentManager.IContentListListener<List<? extends BaseReaderPage>>() {
                @Override
                public void deliverContent(List<? extends BaseReaderPage> content) {
                    // The pages are converted to IContent because the adapter's items are
                    // IContent.
                    setContents(convertPageToIContent(content));
                    updateItems();
                }

                @Override
                public void failed(ContentException e) {
                    // A failed load is only logged; the list keeps whatever it showed.
                    ReaderManager.reportError(e);
                }
            });
        }

        @Override
        public void actOnSelection(List<IContent> selection) {
            ReaderManagerInstance.getInstance().getBookmarkManager().removeBookmarks(selection, null, false, null);
            List<IContent> items = mAdapter.getItems();
            // The list is updated locally right after the removal request rather than fetched
            // again.
            items.removeAll(selection);
            setContents(items);
            updateItems();
        }
    }
}

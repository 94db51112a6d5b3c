/*
 * A generic list of saved pages whose subclass supplies the adapter and loads the items. Items
 * reach it through setContents, and updateItems then shows the list or the "none available" view,
 * both run on the UI thread. Item views carry their item in the tag_metaItem tag. A click opens
 * that page through openItem, and a long press passes it as a one-item list to actOnSelection. The
 * fragment observes the action manager from creation until onDestroy.
 */
package com.sollario.reader_sdk.fragment.popups;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.misc.IClassManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.BaseContentFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of saved pages (downloads or bookmarks). A tap opens the page in the reader, a long press
 * removes it; an empty list shows the "none available" text.
 */
public abstract class PSDownloadedFragment<T extends IContent, VH extends RecyclerView.ViewHolder> extends BaseContentFragment<T> implements IActionListener {
    private static final String TAG = "PS_PSDownloadedFragment";

    protected BaseRecyclerViewAdapter<T, VH> mAdapter;
    protected View mNoneAvailable;
    protected int tabVariable;
    /**
     * The item comes from the clicked view's tag; openItem ignores anything that is not a
     * BaseReaderPage.
     */
    protected View.OnClickListener mItemClickListener = v -> openItem(v.getTag(R.id.tag_metaItem));
    @SuppressWarnings("unchecked")
    protected View.OnLongClickListener mItemLongClickListener = v -> {
        Object item = v.getTag(R.id.tag_metaItem);
        // Wrapped in a new ArrayList so actOnSelection gets a list it can change.
        if (item != null) actOnSelection(new ArrayList<>(Collections.singletonList((T) item)));
        // Consumes the long press only when the view carried an item.
        return item != null;
    };

    protected abstract BaseRecyclerViewAdapter<T, VH> getAdapter();

    @Override
    public int getLayout() {
        return R.layout.fragment_ps_downloaded;
    }

    @Override
    protected void doPostOnCreate(boolean startupSuccess) {
        super.doPostOnCreate(startupSuccess);
        // Registered here and removed in onDestroy.
        ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        mNoneAvailable = v.findViewById(R.id.none_available);
        RecyclerView list = v.findViewById(R.id.downloaded_list);
        list.setLayoutManager(new LinearLayoutManager(v.getContext()));
        // getAdapter is called each time the view is built, replacing the earlier adapter.
        mAdapter = getAdapter();
        list.setAdapter(mAdapter);
    }

    @Override
    public void setupComponents() {
        super.setupComponents();
        // Loading starts once the components are set up, after the list and adapter exist.
        loadContent();
    }

    public void setContents(final List<T> contents) {
        // Posted to the UI thread so it can be called from any thread; before the adapter exists
        // the items are dropped.
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            if (mAdapter != null) mAdapter.setItems(contents);
        });
    }

    /** Shows the list, or the "none available" text when it is empty. */
    public void updateItems() {
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            if (mAdapter == null) return;
            // An empty adapter shows the "none available" view and a non-empty one hides it, and
            // loading is then marked complete.
            showHideView(mNoneAvailable, mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            loadCompleted();
        });
    }

    @SuppressWarnings("unchecked")
    public List<T> convertPageToIContent(List<? extends BaseReaderPage> pages) {
        List<T> contents = new ArrayList<>();
        if (pages != null) {
            // The cast is unchecked, so a page that is not a T fails only later, where it is used
            // as a T.
            for (BaseReaderPage page : pages) contents.add((T) page);
        }
        return contents;
    }

    @Override
    public boolean handleAction(Action action) {
        // Observes actions without handling any.
        return false;
    }

    /** The pages were picked for removal. */
    public void actOnSelection(List<T> selection) {
    }

    /** Opens the page in the reader that the class manager names, at that page. */
    private void openItem(Object item) {
        // Non-page tags, or a fragment for which usable() is false, do nothing.
        if (!(item instanceof BaseReaderPage) || !usable()) return;
        BaseReaderPage page = (BaseReaderPage) item;
        IClassManager classes = ReaderManagerInstance.getInstance().getClassManager();
        ContentOptions options = new ContentOptions();
        options.pageNum = page.getPageNum();
        options.pageId = page.getPageId();
        options.pageType = page.getPageType();
        // A page type of "popup", in any case, opens the popup activity and fragment classes; any
        // other type opens the reader's.
        options.activityClass = "popup".equalsIgnoreCase(page.getPageType()) ? classes.getPopupActivityClass() : classes.getReaderActivityClass();
        options.fragmentClass = "popup".equalsIgnoreCase(page.getPageType()) ? classes.getPopupsClass() : classes.getReaderClass();
        options.layoutId = classes.getReaderLayoutId();
        // The reader opens at the page's edition, number, id and type set above.
        ReaderManagerInstance.getInstance().loadReader(requireActivity(), page.getEditionGuid(), options, null);
    }

    @Override
    public boolean decrypt() {
        return true;
    }

    @Override
    public void onDestroy() {
        // The observer is removed only if the manager instance still exists.
        if (ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        }
        super.onDestroy();
    }
}

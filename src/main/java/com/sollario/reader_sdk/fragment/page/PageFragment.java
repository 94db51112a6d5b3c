package com.sollario.reader_sdk.fragment.page;

import android.os.Bundle;

import com.sollario.reader_sdk.component.listener.PageCallback;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;
import com.sollario.reader_sdk.fragment.BaseContentFragment;

/**
 * One slot of the reader's pager. The pager gives it its page group's id; it finds the group
 * through its reader (the page callback) and shows it.
 */
public abstract class PageFragment extends BaseContentFragment<PageGroup> {
    private static final String TAG = "PS_PageFragment";

    public Listener_UniqueIdChecker mUniqueIdChecker;
    public PageCallback mPageCallback;
    protected String mEditionId;
    protected boolean mFitToWidth;
    protected boolean mDualPageSpread;

    public interface Listener_UniqueIdChecker {
        String getCurrentUniqueId();
    }

    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args != null) {
            // Each missing key keeps the value set before.
            mEditionId = args.getString(ArgDescriptor.ARG_EDITION_ID, mEditionId);
            mFitToWidth = args.getBoolean(ArgDescriptor.ARG_FIT_TO_WIDTH, mFitToWidth);
            mDualPageSpread = args.getBoolean(ArgDescriptor.ARG_DUALPAGESPREAD, mDualPageSpread);
        }
    }

    @Override
    public void setupComponents() {
        super.setupComponents();
        // Loads only once the view exists: on the first load, or while no page group is held yet.
        if ((isFirstLoad() || mContent == null) && mOnCreateViewCalled) {
            loadContent();
        }
    }

    /**
     * Finds the page group (through the reader that holds this page, after a restore) and shows it.
     */
    @Override
    public void loadContent() {
        // A callback set directly wins. Otherwise the parent reader is used, since it is all that
        // is left after a restore.
        PageCallback callback = mPageCallback != null ? mPageCallback
                : getParentFragment() instanceof PageCallback ? (PageCallback) getParentFragment() : null;
        // A group already held isn't looked up again.
        if (mContent == null && callback != null) {
            mContent = callback.getPageGroup(mContentId);
        }
        if (mContent != null) {
            showPage(mContent);
        } else {
            onContentException(new ContentException(ContentException.Reason.INVALID_PAGE, TAG));
        }
    }

    @Override
    public boolean update(PageGroup data) {
        boolean changed = super.update(data);
        // Reloads only when the view exists; otherwise setupComponents loads once it does.
        if (changed && mOnCreateViewCalled) {
            loadContent();
        }
        return changed;
    }

    /** Shows the page group; calls loadCompleted once it shows. */
    protected abstract void showPage(PageGroup pageGroup);

    @Override
    public boolean decrypt() {
        return true;
    }
}

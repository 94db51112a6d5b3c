/*
 * Pager adapter that creates one page fragment per PageGroup and keeps those fragments in step
 * with changing page data. makeFragment picks the kind of fragment through the abstract factories,
 * based on the layout flags and the position, then hands it the shared unique id checker and page
 * callback. getItem adds arguments to the base class's fragment, naming the content id, page type,
 * edition and layout flags. updateContents compares new page groups with the current ones and
 * either rebuilds every fragment or pushes changed groups into live fragments. The edition, flags
 * and listeners are read only when a fragment is made, so changing them affects only fragments
 * made afterwards.
 */
package com.sollario.reader_sdk.adapter.reader;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.adapter.BasePagerAdapter;
import com.sollario.reader_sdk.component.listener.PageCallback;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.BaseContentFragment;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class PagesAdapter extends BasePagerAdapter<PageGroup, PageGroups> {
    private static final String TAG = "PS_" + PagesAdapter.class.getSimpleName();

    private ReaderEdition mEdition;
    private boolean mFitToWidth;
    private boolean mDualPageSpread;

    private PageCallback mPageCallback;

    private PageFragment.Listener_UniqueIdChecker mUniqueIdChecker;

    public PagesAdapter(final FragmentManager fm) {
        super(fm);
    }

    public PagesAdapter(final FragmentManager fm, final PageGroups contents) {
        super(fm, contents);
    }

    @Override
    public Fragment makeFragment(int position) {
        PageFragment fragment;
        PageGroup pageGroup = getContents().get(position);
        // Covers and spreads are used only in dual-page mode without fit-to-width. For example,
        // with 10 groups, position 0 gets the cover, 9 gets the rear cover, and 1 to 8 get spread
        // fragments. In every other mode each position gets a single page fragment.
        if (isDualPageSpread() && !getFitToWidth()) {
            if (position == 0) {
                fragment = getCoverPageFragment(pageGroup);
            } else if (position == getCount() - 1) {
                fragment = getRearCoverPageFragment(pageGroup);
            } else {
                fragment = getDPSPageFragment(pageGroup);
            }
        } else {
            fragment = getPageFragment(pageGroup);
        }

        //Bind listeners
        fragment.mUniqueIdChecker = mUniqueIdChecker;
        // Listeners are copied in at creation, so a setter called later does not reach fragments
        // that already exist.
        fragment.mPageCallback = mPageCallback;
        return fragment;
    }

    //region Abstracts

    public abstract PageFragment getPageFragment(PageGroup pageGroup);
    /**
     * Each factory receives the group for its position; makeFragment alone decides which factory
     * is called.
     */
    public abstract PageFragment getDPSPageFragment(PageGroup pageGroup);
    public abstract PageFragment getCoverPageFragment(PageGroup pageGroup);
    public abstract PageFragment getRearCoverPageFragment(PageGroup pageGroup);

    //endregion

    //region Getters/Setters

    public ReaderEdition getEdition() {
        return mEdition;
    }

    /**
     * getItem reads the edition for the edition id and last-modified arguments.
     */
    public void setEdition(ReaderEdition edition) {
        this.mEdition = edition;
    }

    public boolean getFitToWidth() {
        return mFitToWidth;
    }

    /**
     * Both layout flags drive makeFragment's choice of fragment and are also passed on as the
     * fit_to_width and double_page_spread arguments.
     */
    public void setFitToWidth(boolean mFitToWidth) {
        this.mFitToWidth = mFitToWidth;
    }

    public boolean isDualPageSpread() {
        return mDualPageSpread;
    }

    public void setDualPageSpread(boolean mDualPageSpread) {
        this.mDualPageSpread = mDualPageSpread;
    }

    public PageFragment.Listener_UniqueIdChecker getUniqueIdChecker() {
        return mUniqueIdChecker;
    }

    public void setUniqueIdChecker(PageFragment.Listener_UniqueIdChecker uniqueIdChecker) {
        this.mUniqueIdChecker = uniqueIdChecker;
    }

    public void setPageCallback(final PageCallback pageCallback) {
        this.mPageCallback = pageCallback;
    }

    //endregion

    //region Public API
    public void updateContents(boolean hasLayoutChanged, PageGroups pageGroups, boolean isPDFEdition) {
        try {
            //Calculate the difference of the items in the list, so we can update targetted fragments if possible
            boolean needsFullReload = false;
            //Setup Diff Map
            Map<BaseContentFragment, PageGroup> map = new HashMap<>();
            // A full reload is forced when there are no current contents, the count differs, the
            // layout changed, or the edition is a PDF. A null pageGroups throws here; the catch
            // reports it and nothing changes.
            if (mContents == null || mContents.size() != pageGroups.size() || hasLayoutChanged || isPDFEdition) {
                needsFullReload = true;
            } else {
                // The change map is keyed by position, and its values are cast to the new
                // PageGroup. For example, with 5 groups where only group 2 differs, the map is {2:
                // new group}, and the live fragment at 2 is queued for update.
                Map<Integer, Object> changeMap = PSUtils.getDifference(mContents, pageGroups);
                if (changeMap.size() > 0) {
                    SparseArray<Fragment> fragments = getFragments();
                    for (Map.Entry<Integer, Object> entry : changeMap.entrySet()) {
                        Fragment frag = fragments.get(entry.getKey());
                        // A changed position with no live fragment, or with a fragment that is not
                        // a BaseContentFragment, abandons any queued updates in favour of a full
                        // reload. Entries with a null value are skipped without forcing one.
                        if (frag instanceof BaseContentFragment) {
                            Object value = entry.getValue();
                            if (value != null) {
                                map.put((BaseContentFragment) frag, (PageGroup) value);
                            }
                        } else {
                            needsFullReload = true;
                            break;
                        }
                    }
                }
            }

            // A full reload clears the cached ids and fragments before notifying, so nothing from
            // the old contents survives. If no change was found, mContents is left as it was.
            if (needsFullReload) {
                //Set Contents
                setContents(pageGroups);

                //Full reset
                fragmentIds.clear();
                getFragments().clear();

                //Refresh
                notifyDataSetChanged();
            } else if (map.size() > 0) {
                //Partial Update
                setContents(pageGroups);

                //Iterate changes, and update targetted fragments
                for (Map.Entry<BaseContentFragment, PageGroup> entry : map.entrySet()) {
                    // On the partial path the contents are replaced and each affected live
                    // fragment is handed its new group directly; notifyDataSetChanged is not
                    // called.
                    PageGroup update = entry.getValue();
                    BaseContentFragment fragment = entry.getKey();
                    fragment.update(update);
                }
            }
        } catch (Throwable ex) {
            ContentException contentEx = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentEx.setInternalException(ex);
            ReaderManager.reportError(contentEx);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = super.getItem(position);
        try {
            // Arguments already on the fragment are kept and extended rather than replaced.
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            // For an out-of-range position this is null. getItemId then reports an exception and
            // returns null, and getPageType throws into the catch below, so the fragment keeps its
            // arguments as they were.
            PageGroup pageGroup = getPageGroup(position);
            String itemId = getItemId(pageGroup);

            //save context
            if (!TextUtils.isEmpty(itemId)) {
                args.putString("arg_contentId", itemId);
            }

            if (!TextUtils.isEmpty(itemId)) {
                // Only non-empty ids are recorded against their position. updateContents clears
                // them on a full reload.
                fragmentIds.put(position, itemId);
            } else {
                Log.e(TAG, "missing itemId");
            }
            args.putString("arg_page_type", pageGroup.getPageType());

            ReaderEdition edition = getEdition();
            if (edition != null) {
                String editionGuid = edition.getEditionGuid();
                if (!TextUtils.isEmpty(editionGuid)) {
                    args.putString("arg_edition_id", editionGuid);
                } else {
                    Log.e(TAG, "missing editionGuid");
                }
                // The last-modified time is stored whenever an edition is set, even when its GUID
                // is missing.
                args.putLong("arg_last_modified", edition.getLastModified());
            }
            args.putBoolean("arg_fit_to_width", getFitToWidth());
            args.putBoolean("arg_double_page_spread", isDualPageSpread());
            fragment.setArguments(args);
        } catch (Throwable ex) {
            ContentException contentEx = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentEx.setInternalException(ex);
            ReaderManager.reportError(contentEx);
        }
        return fragment;
    }
    //endregion

    //region Internal
    protected PageGroup getPageGroup(final int position) {
        // Returns null when contents are missing or the position is outside 0 to size minus 1.
        PageGroup pageGroup = null;
        PageGroups items = getContents();
        if (items != null && position >= 0 && position < items.size()) {
            pageGroup = items.get(position);
        }
        return pageGroup;
    }

    protected String getItemId(final PageGroup pageGroup) {
        // The id is the left page's page id. When the group holds both pages, the right page's
        // getId is joined to it through insertSeparator. A group without a page yields null, and a
        // failure is reported before returning whatever id was built so far.
        String id = null;
        try {
            BaseReaderPage page = pageGroup.getPage();
            if (page != null) {
                id = page.getPageId();
                if (pageGroup.hasBoth()) {
                    page = pageGroup.getRight();
                    if (page != null) {
                        id = PSUtils.insertSeparator(id, page.getId());
                    }
                }
            }
        } catch (Throwable ex) {
            ContentException contentEx = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentEx.setInternalException(ex);
            ReaderManager.reportError(contentEx);
        }
        return id;
    }

    @Override
    protected boolean checkValidFrag(Fragment frag) {
        // Only PageFragment instances pass this check.
        return (frag instanceof PageFragment);
    }
    //endregion
}

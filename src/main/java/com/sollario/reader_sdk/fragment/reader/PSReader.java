/*
 * Loads a page collection through the content manager and lays its pages out in a ReaderPager
 * through a PSPagesAdapter, one slot per page or per two-page spread; an edition whose normal
 * pages are missing is downloaded first. setupArguments supplies the collection and setupViews
 * supplies the pager, then setupComponents starts the first load. The result reaches
 * onCollectionObserved on the UI thread, which calls updateAdapter to rebuild the slots from the
 * sorted pages, jump to the requested or stored page and send EDITION_LOADED once. After that, the
 * pager's page-change listener sends PAGE_CHANGED through onPageShown, and mCurrentIndex,
 * mCurrentPage and mEditionLoadedSent are shared among these so that each slot change is reported
 * once. Actions from the action manager arrive in handleAction and become navigation, bookmark,
 * share, layout and page browser calls.
 */
package com.sollario.reader_sdk.fragment.reader;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.BasePagerAdapter;
import com.sollario.reader_sdk.adapter.reader.PSPagesAdapter;
import com.sollario.reader_sdk.adapter.reader.PagesAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.listener.PageCallback;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.PageZero;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.object.descriptor.ArgDescriptor;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.reader.ReaderPager;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.BaseContentFragment;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment;
import com.sollario.reader_sdk.widget.PSPageSelectPrompt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader: pages through the page groups of a page collection (an edition's pages, or its
 * articles), one pager slot per page or spread. It takes the collection from its arguments,
 * reads its pages of the reader's page type (downloading the edition first when none are on the
 * device), reports EDITION_LOADED and then PAGE_CHANGED for each page shown, and acts on the
 * navigation, bookmark, share, fit-to-width and page browser actions of the action manager.
 */
public abstract class PSReader<T extends PageCollection> extends BaseContentFragment<T> implements IReader<T>, IActionListener, PageCallback {
    /**
     * Source tag for every Action and ContentException this reader creates.
     */
    private static final String TAG = "PS_PSReader";
    /**
     * Name of the preferences file that holds the last page number, keyed by edition guid; it is
     * read and written only when savePSConfig returns true.
     */
    private static final String PREFS_LAST_PAGE = "reader_last_page";

    /**
     * Filled from the arguments only while still null, so a collection set earlier through
     * setPageCollection wins. onCollectionObserved replaces it with the loaded collection.
     */
    protected T mPageCollection;
    protected PageZero mPageZero;
    protected ContentOptions mContentOptions;
    protected PagesAdapter mPagesAdapter;
    /**
     * When set, it is told loaded() after a successful load and failed() after a failed one.
     */
    protected ReaderLoadListener mLoadListener;
    protected BaseReaderPage mCurrentPage;
    /**
     * Handed to the adapter only inside loadAdapter, so a replacement must be in place before the
     * first adapter is built.
     */
    protected PageCallback mPageCallback = this;
    protected PSPageSelectPrompt mPageSelectPrompt;
    protected ReaderPager mViewPager;
    protected FragmentManager mPopupFragmentManager;
    protected boolean mFitToWidth;
    protected boolean mDualPageSpread;
    /**
     * Makes shouldBeDualPageSpread return true in any orientation unless mForceSinglePageSpread is
     * also set, which takes precedence.
     */
    protected boolean mForcedDualPageSpread;
    protected boolean mForceSinglePageSpread;
    /**
     * While true, loadContent returns at once, even when forced.
     */
    protected boolean mReaderLoadBlocked;
    /**
     * A page number, not a slot index, to jump to once the pages are laid out. A value of 0 or
     * less means no jump, and doPostLoadPageJump clears it after one use.
     */
    protected int mPostLoadPageJumpNum;
    /**
     * Slot shown before the current one; it stays -1 until the reader moves off the first slot it
     * reported.
     */
    protected int mPreviouslyViewedPageIndex = -1;
    /**
     * Slot last reported through onPageShown, -1 before any report and after resetContents.
     * updateAdapter compares against it to avoid a second PAGE_CHANGED for the same slot.
     */
    private int mCurrentIndex = -1;
    /**
     * Keeps the pager listener silent until updateAdapter has sent EDITION_LOADED. Nothing in this
     * class clears it, so a reload after resetContents reports PAGE_CHANGED instead.
     */
    private boolean mEditionLoadedSent;

    @Override
    public int getLayout() {
        return R.layout.fragment_ps_reader;
    }

    @Override
    protected void doOnPostResume(boolean startupSuccess) {
        super.doOnPostResume(startupSuccess);
        // Runs on every resume, so the action manager's enableOnlyReader is always called with the
        // reader that resumed last.
        ReaderManagerInstance.getInstance().getActionManager().enableOnlyReader(this);
    }

    @Override
    protected void doPostOnCreate(boolean startupSuccess) {
        super.doPostOnCreate(startupSuccess);
        try {
            // Registration is undone in onDestroy. Fit to width starts from the broadsheet
            // setting, and the spread mode starts from the current orientation and forcing flags.
            ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
            mFitToWidth = ReaderManagerInstance.getInstance().getConfigManager().isBroadsheet();
            mDualPageSpread = shouldBeDualPageSpread();
        } catch (Throwable t) {
            // A failure here is reported as a content exception instead of crashing the fragment's
            // creation.
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        try {
            // Keeps a collection that was already set, so the arguments only fill an empty reader.
            if (mPageCollection == null) {
                mPageCollection = (T) args.getParcelable(ArgDescriptor.ARG_EDITION);
            }
            ContentOptions options = args.getParcelable(ArgDescriptor.ARG_CONTENT_OPTIONS);
            if (options != null) {
                mContentOptions = options;
                // The options' page number becomes the post-load jump; if the arguments carry no
                // options, any earlier jump number is left as it was.
                mPostLoadPageJumpNum = options.pageNum;
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        mViewPager = v.findViewById(R.id.reader_pager);
        // updateAdapter's first setCurrentItem runs while mEditionLoadedSent is still false, so
        // that initial jump produces EDITION_LOADED only, not an earlier PAGE_CHANGED.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mEditionLoadedSent) onPageShown(position, Action.ActionName.PAGE_CHANGED);
            }
        });
        mPageSelectPrompt = v.findViewById(R.id.page_select_prompt);
        if (mPageSelectPrompt != null) {
            // The prompt does not change the bookmark itself. It posts the opposite of the page's
            // current state (ADD_BOOKMARK when unbookmarked), with page and default params, and
            // handleAction maps those names to setBookmarked.
            mPageSelectPrompt.setOnClickListener(view -> {
                if (mCurrentPage != null) {
                    Action action = new Action(mCurrentPage.isBookmarked() ? Action.ActionName.REMOVE_BOOKMARK : Action.ActionName.ADD_BOOKMARK, TAG);
                    addPageParams(action, mCurrentPage);
                    addDefaultParams(action);
                    ReaderManagerInstance.getInstance().getActionManager().notify(action);
                }
            });
            setupPagePromptIcons();
        }
    }

    /** The bookmark prompt's icons: the SDK's own bookmark images. */
    protected void setupPagePromptIcons() {
        // requireContext throws if the fragment is detached; this runs from setupViews only when
        // the layout has a prompt.
        mPageSelectPrompt.setSelectedIconDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bookmarkactive));
        mPageSelectPrompt.setDefaultIconDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bookmarkinactive));
    }

    @Override
    public void setupComponents() {
        super.setupComponents();
        // Later setupComponents calls leave the pages already shown alone; a reload then needs
        // loadContent(true).
        if (isFirstLoad()) {
            loadContent(false);
        }
    }

    @Override
    public void loadContent() {
        loadContent(false);
    }

    public boolean hasContent() {
        return mPageCollection != null;
    }

    /**
     * Reads the collection with its pages of this reader's page type. An edition with none of its
     * pages on the device is downloaded first.
     */
    @Override
    public void loadContent(final boolean force) {
        // Three guards: loading is blocked, there is no collection, or (when not forced) this is
        // not the first load and an adapter already exists. force overrides only the last one.
        if (mReaderLoadBlocked || !hasContent() || (!force && !isFirstLoad() && mPagesAdapter != null)) return;
        // Captured so the callback judges the response by the page type that was requested, even
        // if setPageType changes it meanwhile.
        final String pageType = mPageType;
        ReaderManagerInstance.getInstance().getContentManager().getEdition(mPageCollection.getEditionGuid(), pageType, new IContentManager.IContentListener<PageCollection>() {
            @Override
            @SuppressWarnings("unchecked")
            public void deliverContent(final PageCollection content) {
                // Only a ReaderEdition with a non-empty group list counts as having pages; any
                // other PageCollection is treated as having none.
                boolean hasPages = content instanceof ReaderEdition && ((ReaderEdition) content).getPageGroups() != null
                        && !((ReaderEdition) content).getPageGroups().isEmpty();
                // A download is started only for the "normal" page type of an edition not yet
                // downloaded. Other empty results are delivered and shown as an empty pager.
                if (!hasPages && "normal".equalsIgnoreCase(pageType) && !content.isDownloaded()) {
                    downloadThenLoad(content);
                    return;
                }
                // The content manager's callback may arrive off the UI thread. usable() drops the
                // result if the fragment can no longer show it.
                PSThreadManager.getInstance().submitOnUiThread(() -> {
                    if (usable()) onCollectionObserved((T) content);
                });
            }

            @Override
            public void failed(ContentException e) {
                onLoadFailed(e);
            }
        });
    }

    /**
     * The downloaded object is not used directly: once the download finishes, loadContent(true)
     * fetches the edition again, with force so that the first-load guard cannot stop it.
     */
    private void downloadThenLoad(final PageCollection content) {
        IContentManager.IContentProgressListener listener = new IContentManager.IContentProgressListener() {
            @Override
            public void progressUpdate(String guid, int percent, PSEditionManager.PSDownloadState state) {
            }

            @Override
            public void deliverContent(IContent downloaded) {
                PSThreadManager.getInstance().submitOnUiThread(() -> {
                    if (usable()) loadContent(true);
                });
            }

            @Override
            public void failed(ContentException e) {
                onLoadFailed(e);
            }
        };
        // If a download of this edition is already running, this joins it as a listener instead of
        // starting a second one for the same guid.
        if (ReaderManagerInstance.getInstance().getEditionManager().isInProgress(content.getEditionGuid())) {
            ReaderManagerInstance.getInstance().getEditionManager().addDownloadListener(content.getEditionGuid(), listener);
        } else {
            ReaderManagerInstance.getInstance().getEditionManager().get(content.getEditionGuid(), content.getPublicationId(), listener);
        }
    }

    /**
     * Runs on the UI thread. The exception and the load listener are reported even when the
     * fragment is no longer usable; only hiding the progress bar waits on usable().
     */
    private void onLoadFailed(final ContentException e) {
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            onContentException(e);
            if (mLoadListener != null) mLoadListener.failed(e);
            if (usable()) showHideView(mProgressBar, View.GONE);
        });
    }

    /**
     * The collection with its pages has been read: the pager shows it at the page asked for. The
     * one the reader was given (its container's) takes on the loaded one's content, its sections.
     */
    public void onCollectionObserved(T collection) {
        // The old collection absorbs the loaded one's content before the reference moves to the
        // loaded one, so any holder of the old object also sees the sections.
        if (collection == null) return;
        if (mPageCollection != null) mPageCollection.addContent(collection);
        mPageCollection = collection;
        // true means jump to the requested or stored page rather than keep the current page
        // number.
        updateAdapter(true);
        loadCompleted();
        if (mLoadListener != null) mLoadListener.loaded();
    }

    protected void pageZeroLoaded() {
    }

    /**
     * Built lazily by updateAdapter on its first call with both a collection and a pager, and kept
     * until the fragment goes away.
     */
    protected void loadAdapter() {
        mPagesAdapter = new PSPagesAdapter(getChildFragmentManager());
        mPagesAdapter.setPageCallback(mPageCallback);
        mPagesAdapter.setUniqueIdChecker(() -> mPageCollection == null ? "" : mPageCollection.getPublicationId());
    }

    /**
     * Gives the pager the collection's page groups, paired into spreads in dual page mode, and
     * goes to the page asked for (or the one read last).
     */
    public void updateAdapter(final boolean scrollToStored) {
        // Does nothing before setupViews has found the pager or before a collection exists.
        if (mPageCollection == null || mViewPager == null) return;
        // Compares the old adapter's layout flags with the reader's current ones before they are
        // copied across; a freshly built adapter always counts as unchanged.
        boolean layoutChanged = mPagesAdapter != null
                && (mPagesAdapter.getFitToWidth() != mFitToWidth || mPagesAdapter.isDualPageSpread() != mDualPageSpread);
        if (mPagesAdapter == null) loadAdapter();
        if (mPageCollection instanceof ReaderEdition) mPagesAdapter.setEdition((ReaderEdition) mPageCollection);
        mPagesAdapter.setFitToWidth(mFitToWidth);
        mPagesAdapter.setDualPageSpread(mDualPageSpread);
        PageGroups groups = makePageGroups(collectionPages());
        // Captured before the contents are replaced so a relayout stays on the same page. Example:
        // with pages 1 to 6 in spreads [1],[2,3],[4,5],[6], slot 2 has current page 4; after
        // switching to single pages, getIndexForPnum(4) picks the slot of page 4.
        int keepPageNum = mCurrentPage == null ? 0 : mCurrentPage.getPageNum();
        // The last argument is true only for the "normal" page type.
        mPagesAdapter.updateContents(layoutChanged, groups, "normal".equalsIgnoreCase(mPageType));
        // The adapter is set only when the pager does not already hold it, so an update does not
        // re-attach the adapter.
        if (mViewPager.getAdapter() != mPagesAdapter) {
            mViewPager.setAdapter(mPagesAdapter);
        }
        // With no slots there is nothing to jump to, and no EDITION_LOADED is sent until a later
        // update has pages.
        if (groups.isEmpty()) return;
        // The stored page is used only on a jump-to-stored update with no explicit jump number and
        // with saving enabled. A guid with nothing stored gives 0, which means no jump.
        if (scrollToStored && mPostLoadPageJumpNum <= 0 && savePSConfig()) {
            mPostLoadPageJumpNum = lastPagePrefs().getInt(mPageCollection.getEditionGuid(), 0);
        }
        // doPostLoadPageJump never returns a negative value, but getIndexForPnum can for a page
        // that is no longer present. In that case the pager's current item is clamped into range;
        // for example, item 7 with 5 slots becomes 4.
        int index = scrollToStored ? doPostLoadPageJump() : groups.getIndexForPnum(keepPageNum);
        if (index < 0) index = Math.min(Math.max(mViewPager.getCurrentItem(), 0), groups.size() - 1);
        mViewPager.setCurrentItem(index, false);
        if (!mEditionLoadedSent) {
            mEditionLoadedSent = true;
            onPageShown(index, Action.ActionName.EDITION_LOADED);
        } else if (index != mCurrentIndex) {
            onPageShown(index, Action.ActionName.PAGE_CHANGED);
        }
    }

    /**
     * Flattens whatever grouping is stored into a copy sorted by page number, so spreads can be
     * rebuilt from scratch without changing the edition's own list.
     */
    private List<BaseReaderPage> collectionPages() {
        PageGroups groups = mPageCollection instanceof ReaderEdition ? ((ReaderEdition) mPageCollection).getPageGroups() : null;
        if (groups == null) return new ArrayList<>();
        List<BaseReaderPage> pages = new ArrayList<>(groups.getPageList());
        Collections.sort(pages, (a, b) -> Integer.compare(a.getPageNum(), b.getPageNum()));
        return pages;
    }

    /** One slot a page; in dual page mode the cover and rear cover alone and the rest in pairs. */
    protected PageGroups makePageGroups(List<BaseReaderPage> pages) {
        // Spreads are built only in dual mode, without fit to width, and with at least 3 pages.
        // The loop never pairs the last page. For 6 pages this gives [1],[2,3],[4,5],[6]; for 5
        // pages it gives [1],[2,3],[4],[5], leaving the second-to-last page alone as well.
        if (!mDualPageSpread || mFitToWidth || pages.size() < 3) return PageGroups.single(pages);
        PageGroups groups = new PageGroups();
        groups.add(new PageGroup(pages.get(0)));
        int i = 1;
        for (; i + 1 < pages.size() - 1; i += 2) {
            groups.add(new PageGroup(pages.get(i), pages.get(i + 1)));
        }
        for (; i < pages.size(); i++) {
            groups.add(new PageGroup(pages.get(i)));
        }
        return groups;
    }

    private SharedPreferences lastPagePrefs() {
        return ReaderPreferences.getPrefs(PREFS_LAST_PAGE);
    }

    /** Whether the reader keeps the page it is on for the next time the collection opens. */
    protected boolean savePSConfig() {
        // Saving is off in this class, so the last-page preferences are neither read nor written
        // unless a subclass returns true.
        return false;
    }

    /**
     * Called by updateAdapter and by the pager listener. An index outside the current slots is
     * ignored.
     */
    private void onPageShown(int index, Action.ActionName name) {
        PageGroups groups = getPageGroups();
        if (groups == null || index < 0 || index >= groups.size()) return;
        // The previous index changes only on a real move, so a repeated report of the same slot
        // keeps it.
        if (mCurrentIndex != index) mPreviouslyViewedPageIndex = mCurrentIndex;
        mCurrentIndex = index;
        // For a spread, the current page is the group's first (left) page.
        mCurrentPage = groups.get(index).getPage();
        if (savePSConfig()) {
            lastPagePrefs().edit().putInt(mPageCollection.getEditionGuid(), mCurrentPage.getPageNum()).apply();
        }
        updatePrompt();
        Action action = new Action(name, TAG);
        addPageParams(action, mCurrentPage);
        addDefaultParams(action);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    private void updatePrompt() {
        if (mPageSelectPrompt != null && mCurrentPage != null) {
            mPageSelectPrompt.setSelected(mCurrentPage.isBookmarked());
        }
    }

    /**
     * Position flags come from the page's slot. A page missing from the slots (index -1) counts as
     * first, and with no slots at all it also counts as last. Example: on slot 3 of 4, first is
     * false and last is true, so the last-page state is DISABLED.
     */
    public void addPageParams(Action action, BaseReaderPage page) {
        if (page == null) return;
        int index = getPageGroups() == null ? -1 : getPageGroups().getIndexForPnum(page.getPageNum());
        boolean first = index <= 0;
        boolean last = getPageGroups() == null || index >= getPageGroups().size() - 1;
        action.addParam(Action.ActionParam.PAGE_NUM, page.getPageNum());
        action.addParam(Action.ActionParam.IS_BOOKMARKED, page.isBookmarked());
        action.addParam(Action.ActionParam.IS_BOOKMARKED_STATE, page.isBookmarked() ? PSConfigItemState.ITEM_STATE.ACTIVE : PSConfigItemState.ITEM_STATE.DEFAULT);
        action.addParam(Action.ActionParam.IS_DOWNLOADED, page.isDownloaded());
        action.addParam(Action.ActionParam.IS_DOWNLOADED_STATE, page.isDownloaded() ? PSConfigItemState.ITEM_STATE.ACTIVE : PSConfigItemState.ITEM_STATE.DEFAULT);
        action.addParam(Action.ActionParam.IS_FIRSTPAGE, first);
        action.addParam(Action.ActionParam.IS_FIRSTPAGE_STATE, first ? PSConfigItemState.ITEM_STATE.DISABLED : PSConfigItemState.ITEM_STATE.DEFAULT);
        action.addParam(Action.ActionParam.IS_LASTPAGE, last);
        action.addParam(Action.ActionParam.IS_LASTPAGE_STATE, last ? PSConfigItemState.ITEM_STATE.DISABLED : PSConfigItemState.ITEM_STATE.DEFAULT);
    }

    /** A toolbar action comes without params: the reader on screen gives it its current page's. */
    public void addCurrentPageParams(Action action) {
        // Fills params only on a resumed reader and only when the action has none, so params set
        // by the sender are never overwritten.
        if (isResumed() && (action.getParams() == null || action.getParams().isEmpty())) {
            addPageParams(action, mCurrentPage);
        }
    }

    @Override
    public void addDefaultParams(Action action) {
        // The edition guid is added only when a collection exists; fit to width is always added.
        if (mPageCollection != null) {
            action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.getEditionGuid());
        }
        action.addParam(Action.ActionParam.FIT_TO_WIDTH, mFitToWidth);
    }

    @Override
    public boolean handleAction(Action action) {
        // Returns false without acting when the fragment is detached or has no pager yet, as it
        // does for names not listed below.
        if (action == null || action.getName() == null || !isAdded() || mViewPager == null) return false;
        try {
            // Listed names return true even when nothing happens, such as a missing page number or
            // an unknown popup id. A thrown exception is reported and the method returns false.
            switch (action.getName()) {
                case OPEN_NEXT_PAGE:
                    goToNextPage();
                    return true;
                case OPEN_PREVIOUS_PAGE:
                    goToPrevPage();
                    return true;
                case GOTOPAGE:
                case SECTION_SELECTED: {
                    // Both names carry a page number, not a slot index; goToPage converts it, and
                    // a value that is not an Integer is ignored.
                    Object pageNum = action.getParam(Action.ActionParam.PAGE_NUM);
                    if (pageNum instanceof Integer) goToPage((Integer) pageNum);
                    return true;
                }
                case ADD_BOOKMARK:
                    setBookmarked(true);
                    return true;
                case REMOVE_BOOKMARK:
                    setBookmarked(false);
                    return true;
                case SHARE_PAGE:
                    sharePageAction(action);
                    return true;
                case TOGGLE_FIT_TO_WIDTH: {
                    // Relayouts while keeping the current page, then announces the new value so
                    // other views can follow.
                    setFitToWidth(!mFitToWidth, true);
                    Action updated = new Action(Action.ActionName.UPDATED_FIT_TO_WIDTH, TAG);
                    updated.addParam(Action.ActionParam.FIT_TO_WIDTH, mFitToWidth);
                    ReaderManagerInstance.getInstance().getActionManager().notify(updated);
                    return true;
                }
                case TOGGLE_PAGEBROWSER:
                    // One action toggles: it closes the browser if one is in the container, and
                    // otherwise opens it there.
                    if (canGoBack()) goBack();
                    else showPageBrowser(R.id.pageBrowser_container);
                    return true;
                case OPEN_POPUP: {
                    BaseReaderPage popup = findPopup(action.getParam(Action.ActionParam.POPUP_ID));
                    if (popup != null) openPopupsList(popup);
                    return true;
                }
                default:
                    return false;
            }
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        return false;
    }

    /**
     * Returns the first page in list order whose id matches, or, for a PopupPage, whose custom
     * article id matches. A non-string id or no popups gives null.
     */
    private BaseReaderPage findPopup(Object popupId) {
        PageGroups popups = getPopups();
        if (!(popupId instanceof String) || popups == null) return null;
        for (BaseReaderPage page : popups.getPageList()) {
            if (popupId.equals(page.getId()) || (page instanceof PopupPage && popupId.equals(((PopupPage) page).getCustomArticleId()))) {
                return page;
            }
        }
        return null;
    }

    /**
     * Stores the bookmark of the page shown and tells the action manager once it is stored.
     */
    private void setBookmarked(final boolean bookmarked) {
        // Only a ReaderPage can be bookmarked here; any other current page is ignored.
        if (!(mCurrentPage instanceof ReaderPage)) return;
        final ReaderPage page = (ReaderPage) mCurrentPage;
        final Action done = new Action(bookmarked ? Action.ActionName.BOOKMARK_ADDED : Action.ActionName.BOOKMARK_REMOVED, TAG);
        // The page flag and the prompt change at once, before storing finishes. The done action is
        // sent only after a successful store; on failure the error is reported and the local flag
        // keeps the new value.
        page.setIsBookmarked(bookmarked);
        addPageParams(done, page);
        addDefaultParams(done);
        updatePrompt();
        // Adding is stored through the content manager's updatePage, while removing goes through
        // the bookmark manager with a one-page list.
        if (bookmarked) {
            ReaderManagerInstance.getInstance().getContentManager().updatePage(page, new IContentManager.IContentListener<ReaderPage>() {
                @Override
                public void deliverContent(ReaderPage content) {
                    ReaderManagerInstance.getInstance().getActionManager().notify(done);
                }

                @Override
                public void failed(ContentException e) {
                    ReaderManager.reportError(e);
                }
            });
        } else {
            List<IContent> pages = new ArrayList<>();
            pages.add(page);
            ReaderManagerInstance.getInstance().getBookmarkManager().removeBookmarks(pages, mPageCollection, false, new IContentManager.IContentListListener<List<IContent>>() {
                @Override
                public void deliverContent(List<IContent> content) {
                    ReaderManagerInstance.getInstance().getActionManager().notify(done);
                }

                @Override
                public void failed(ContentException e) {
                    ReaderManager.reportError(e);
                }
            });
        }
    }

    /** Shares the page shown through the sharing manager. */
    public void sharePageAction(Action pageAction) {
        // Does nothing without a current page, a collection or a usable fragment. A page without
        // its own url is shared through the image endpoint for its page number.
        if (mCurrentPage == null || mPageCollection == null || !usable()) return;
        String url = mCurrentPage.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(mPageCollection.getEditionGuid(),
                    String.valueOf(mCurrentPage.getPageNum()), "0", mPageCollection.getLastModified()).toString();
        }
        // Shares using the collection's name, the page's display name, the url and this fragment's
        // view, on the current activity.
        ReaderManagerInstance.getInstance().getSharingManager().share(requireActivity(), mPageCollection.getName(),
                mCurrentPage.getDisplayName(), url, getView());
    }

    /** Opens the reader of the page's articles; readers that have articles say how. */
    public void openPopupsList(BaseReaderPage page) {
    }

    /**
     * The base reader looks for popups among its own slots; PSPopupReader looks among the
     * edition's articles instead.
     */
    protected PageGroups getPopups() {
        return getPageGroups();
    }

    @Override
    public PageGroup getPageGroup(String id) {
        // Returns the first slot whose id matches, ignoring case; it returns null with no slots or
        // a null id.
        PageGroups groups = getPageGroups();
        if (groups == null || id == null) return null;
        for (PageGroup group : groups) {
            if (id.equalsIgnoreCase(group.getId())) return group;
        }
        return null;
    }

    /** A page browser over the reader's pages and the edition's sections, in the container with the given view id. */
    @Override
    public void showPageBrowser(int position) {
        // The parameter is the id of the container view, not a page position. The browser is
        // opened only when there are slots and the fragment is usable.
        PageGroups groups = getPageGroups();
        if (groups == null || groups.isEmpty() || !usable()) return;
        ArrayList<String> pageIds = new ArrayList<>();
        for (BaseReaderPage page : groups.getPageList()) pageIds.add(page.getId());
        PSPageBrowserFragment fragment = new PSPageBrowserFragment();
        Bundle args = new Bundle();
        args.putBoolean(ArgDescriptor.ARG_MANUAL_LOAD, true);
        fragment.setArguments(args);
        // Uses the current slot, or slot 0 when there is no pager.
        fragment.setCurrentPageGroup(groups.get(Math.max(getCurrentPageIndex(), 0)));
        fragment.setPageStrings(pageIds);
        // Any page type other than "normal" opens the browser in popup mode.
        fragment.setIsPopup(!"normal".equalsIgnoreCase(mPageType));
        if (mPageCollection instanceof ReaderEdition) {
            fragment.setReaderEdition((ReaderEdition) mPageCollection);
            List<ReaderSection> sections = ((ReaderEdition) mPageCollection).getSections();
            if (sections != null) fragment.setSections(new ArrayList<>(sections));
        }
        // Added to the back stack so that goBack's popBackStack removes it.
        getParentFragmentManager().beginTransaction().replace(position, fragment).addToBackStack(null).commit();
        notifyPageBrowserVisibility(View.VISIBLE);
    }

    protected void notifyPageBrowserVisibility(int visibility) {
        Action action = new Action(Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED, TAG);
        action.addParam(Action.ActionParam.VISIBILITY, visibility);
        addPageParams(action, mCurrentPage);
        addDefaultParams(action);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    @Override
    public BaseFragment getBaseFragment() {
        return this;
    }

    @Override
    public void loadPages(List<BaseReaderPage> pages, boolean force) {
        // Works only on a ReaderEdition. The single-page groups are only storage, because
        // updateAdapter flattens and re-pairs them; force is passed as the jump-to-stored flag.
        if (mPageCollection instanceof ReaderEdition) {
            ((ReaderEdition) mPageCollection).setPageGroups(PageGroups.single(pages));
            updateAdapter(force);
        }
    }

    /** The page browser is open. */
    @Override
    public boolean canGoBack() {
        // The browser counts as open only when a PSPageBrowserFragment occupies the browser
        // container.
        return usable() && getParentFragmentManager().findFragmentById(R.id.pageBrowser_container) instanceof PSPageBrowserFragment;
    }

    /** Closes the page browser. */
    @Override
    public void goBack() {
        // Pops the back stack when any fragment is in the container and then announces that the
        // browser is gone; with an empty container it does nothing.
        Fragment browser = getParentFragmentManager().findFragmentById(R.id.pageBrowser_container);
        if (browser != null) {
            getParentFragmentManager().popBackStack();
            notifyPageBrowserVisibility(View.GONE);
        }
    }

    @Override
    public ReaderPager getViewPager() {
        return mViewPager;
    }

    @Override
    public BasePagerAdapter<PageGroup, PageGroups> getPagesAdapter() {
        return mPagesAdapter;
    }

    @Override
    public BaseReaderPage getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public T getPageCollection() {
        return mPageCollection;
    }

    @Override
    public int getCurrentPageIndex() {
        // Returns -1 before the pager exists.
        return mViewPager == null ? -1 : mViewPager.getCurrentItem();
    }

    @Override
    public void goToPrevPage() {
        // Every step goes through goToIndex's bounds check, so going back from slot 0 (index -1)
        // does nothing.
        goToIndex(getCurrentPageIndex() - 1);
    }

    @Override
    public void goToNextPage() {
        goToIndex(getCurrentPageIndex() + 1);
    }

    @Override
    public void goToEndPage() {
        // With no slots this asks for 0, which goToIndex then ignores.
        goToIndex(getPageGroups() == null ? 0 : getPageGroups().size() - 1);
    }

    @Override
    public void goToStartPage() {
        goToIndex(0);
    }

    @Override
    public boolean isFitToWidth() {
        return mFitToWidth;
    }

    @Override
    public void setFitToWidth(boolean fitToWidth, boolean reloadFragment) {
        mFitToWidth = fitToWidth;
        if (reloadFragment) updateAdapter(false);
    }

    @Override
    public void setDualPageSpread(boolean dualPageSpread, boolean reloadFragment) {
        mDualPageSpread = dualPageSpread;
        if (reloadFragment) updateAdapter(false);
    }

    @Override
    public boolean isDualPageSpread() {
        return mDualPageSpread;
    }

    @Override
    public int getPageCount() {
        // Counts pages rather than slots, so spreads make this larger than the number of slots.
        return getPageGroups() == null ? 0 : getPageGroups().getPageCount();
    }

    @Override
    public void goToPage(int num) {
        // A page number with no slot gives an index that goToIndex rejects.
        if (getPageGroups() != null) goToIndex(getPageGroups().getIndexForPnum(num));
    }

    /** Goes to that slot of the pager; an index outside the pages stays where it is. */
    @Override
    public void goToIndex(int index) {
        // Animated, unlike the instant jump in updateAdapter; the listener then reports the move.
        if (mViewPager != null && getPageGroups() != null && index >= 0 && index < getPageGroups().size()) {
            mViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public int getCurrentPageNum() {
        // Returns 0 when no page has been shown.
        return mCurrentPage == null ? 0 : mCurrentPage.getPageNum();
    }

    @Override
    public void goToDirection(int direction) {
        // Only the sign matters, and 0 stays put.
        if (direction > 0) goToNextPage();
        else if (direction < 0) goToPrevPage();
    }

    @Override
    public void resetContents() {
        // Empties the pager as a layout change. mEditionLoadedSent and mPreviouslyViewedPageIndex
        // are left as they are.
        if (mPagesAdapter != null) mPagesAdapter.updateContents(true, new PageGroups(), true);
        mCurrentPage = null;
        mCurrentIndex = -1;
    }

    @Override
    public BaseContent getReaderPage(int position) {
        PageGroups groups = getPageGroups();
        // For a spread this is the left page; an out-of-range position gives null.
        return groups == null || position < 0 || position >= groups.size() ? null : groups.get(position).getPage();
    }

    @Override
    public int getVisibility() {
        // Reported as GONE before the view exists.
        return getView() == null ? View.GONE : getView().getVisibility();
    }

    @Override
    public void setVisibility(int vis) {
        showHideView(getView(), vis);
    }

    @Override
    public String getCurrentPageId() {
        return mCurrentPage == null ? null : mCurrentPage.getPageId();
    }

    @Override
    public void updateCollectionState(T pageCollection) {
        // Merges state such as bookmarks into the shown collection without relayout; only the
        // bookmark prompt is refreshed.
        if (pageCollection != null && mPageCollection != null) {
            mPageCollection.addContent(pageCollection);
        }
        updatePrompt();
    }

    @Override
    public void updateCollection(T pageCollection) {
        // Replaces the collection and relayouts, keeping the current page number rather than
        // jumping to a stored page.
        mPageCollection = pageCollection;
        updateAdapter(false);
    }

    @Override
    public void updateCollection(T pageCollection, ContentOptions contentOptions) {
        mContentOptions = contentOptions;
        updateCollection(pageCollection);
    }

    @Override
    public void updateDoublePaged(int fp) {
        // In landscape the usual rules apply; in any other orientation only forcing gives spreads.
        // Example: in portrait with mForcedDualPageSpread false, spreads turn off. A relayout
        // happens only when the mode actually changes.
        boolean dual = fp == Configuration.ORIENTATION_LANDSCAPE ? shouldBeDualPageSpread() : mForcedDualPageSpread;
        if (dual != mDualPageSpread) setDualPageSpread(dual, true);
    }

    @Override
    public boolean shouldBeDualPageSpread() {
        // Forcing single pages wins over everything. Next comes forced dual, and then landscape
        // with the configuration's DPS-on-launch setting.
        if (mForceSinglePageSpread) return false;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return mForcedDualPageSpread || (landscape && ReaderManagerInstance.getInstance().getConfigManager().isDPSOnLaunch());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation can switch between single pages and spreads.
        updateDoublePaged(newConfig.orientation);
    }

    @Override
    public boolean isForcedDualPageSpread() {
        return mForcedDualPageSpread;
    }

    @Override
    public void setForcedDualPageSpread(boolean forcedDualPageSpread) {
        // Takes effect only at the next updateDoublePaged or load; there is no relayout here.
        mForcedDualPageSpread = forcedDualPageSpread;
    }

    @Override
    public boolean isReaderLoadBlocked() {
        return mReaderLoadBlocked;
    }

    @Override
    public void setBlockReaderLoad(boolean readerLoadBlocked) {
        // Blocks only loadContent; updates from updateCollection or loadPages still relayout.
        mReaderLoadBlocked = readerLoadBlocked;
    }

    @Override
    public boolean isForceSinglePageSpread() {
        return mForceSinglePageSpread;
    }

    @Override
    public void setForcedSinglePageSpread(boolean forceSinglePageSpread) {
        mForceSinglePageSpread = forceSinglePageSpread;
    }

    @Override
    public int getPreviouslyViewedPageIndex() {
        return mPreviouslyViewedPageIndex;
    }

    @Override
    public void setPopupFragmentManager(FragmentManager parent) {
        mPopupFragmentManager = parent;
    }

    @Override
    public FragmentManager getPopupFragmentManager() {
        return mPopupFragmentManager;
    }

    /** The slot of the page number kept for after loading (0 when none), which is then cleared. */
    @Override
    public int doPostLoadPageJump() {
        // Example: a jump to page 12 that is not among the slots gives a negative index, which is
        // raised to slot 0. Clearing the number afterwards makes each jump apply once.
        int index = 0;
        if (mPostLoadPageJumpNum > 0 && getPageGroups() != null) {
            index = Math.max(getPageGroups().getIndexForPnum(mPostLoadPageJumpNum), 0);
        }
        mPostLoadPageJumpNum = 0;
        return index;
    }

    @Override
    public int getPostLoadPageJumpNum() {
        return mPostLoadPageJumpNum;
    }

    @Override
    public void setPostLoadPageJumpNum(int postLoadPageJumpNum) {
        mPostLoadPageJumpNum = postLoadPageJumpNum;
    }

    @Override
    public ContentOptions getContentOptions() {
        return mContentOptions;
    }

    @Override
    public void setContentOptions(ContentOptions contentOptions) {
        mContentOptions = contentOptions;
    }

    @Override
    public PageGroups getPageGroups() {
        // Reflects what the pager holds rather than the collection, and is null until the first
        // adapter is built.
        return mPagesAdapter == null ? null : mPagesAdapter.getContents();
    }

    @Override
    public String getPageNumberLabel() {
        return getPageNumberString(getCurrentPageIndex());
    }

    @Override
    public String getPageNumberLabel(int pageNum) {
        // A page number with no slot yields an empty label.
        return getPageGroups() == null ? "" : getPageNumberString(getPageGroups().getIndexForPnum(pageNum));
    }

    /** The page numbers of a slot: "3", or "2 & 3" for a spread. */
    @Override
    public String getPageNumberString(int pageIndex) {
        PageGroups groups = getPageGroups();
        if (groups == null || pageIndex < 0 || pageIndex >= groups.size()) return "";
        PageGroup group = groups.get(pageIndex);
        return group.hasBoth() ? group.getPage().getPageNum() + " & " + group.getRight().getPageNum()
                : String.valueOf(group.getPage().getPageNum());
    }

    @Override
    public void enablePageSwipe(boolean enableSwipe) {
        // Ignored before setupViews has found the pager.
        if (mViewPager != null) mViewPager.setSwipeEnabled(enableSwipe);
    }

    @Override
    public void setPageType(String pageType) {
        // Affects the next load, whether a missing edition is downloaded, and the page browser's
        // popup flag.
        mPageType = pageType;
    }

    @Override
    public void setPageCollection(T pageCollection) {
        // No relayout; a collection set here also keeps setupArguments from replacing it.
        mPageCollection = pageCollection;
    }

    @Override
    public void setBackgroundColorValue(int colorValue) {
        if (getView() != null) getView().setBackgroundColor(colorValue);
    }

    @Override
    public void setBackgroundColorValue(String colorValue) {
        try {
            // Color.parseColor throws IllegalArgumentException for an unknown colour string; that
            // is reported, and the background stays as it was.
            setBackgroundColorValue(Color.parseColor(colorValue));
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    @Override
    public boolean decrypt() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from doPostOnCreate before the base class tears down.
        if (ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        }
        super.onDestroy();
    }
}

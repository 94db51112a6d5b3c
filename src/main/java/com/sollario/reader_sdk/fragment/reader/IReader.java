/*
 * Declares the contract a reader fragment fulfils over a page collection of type T. It covers
 * loading content or explicit page lists, back navigation, and moving between pages by number,
 * index, direction, start or end. It also covers the layout modes (fit-to-width, single or dual
 * page spread, forced variants), the view pager and its page-group adapter, and the state behind a
 * load: the collection, content options, page type, a post-load page jump and a first-load flag.
 * Readers also expose a separate FragmentManager for popups and two overloads for setting the
 * background color.
 */
package com.sollario.reader_sdk.fragment.reader;

import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.adapter.BasePagerAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.reader.ReaderPager;
import com.sollario.reader_sdk.fragment.BaseFragment;

import java.util.List;

/**
 * READER INTERFACE
 *
 * A core interface for the state and navigation control of reader classes
 *
 */
public interface IReader<T extends PageCollection> {

    /**
     * Get the Fragment currently contracted to be returned
     * @return a BaseFragment for the Base reader to display
     */
    BaseFragment getBaseFragment();

    /**
     * The force flag is the only input. Callers choose between a normal and a forced load, but the
     * interface does not say what content is loaded.
     */
    void loadContent(final boolean force);

    void loadPages(final List<BaseReaderPage> pages, final boolean force);

    boolean canGoBack();

    void goBack();

    void addDefaultParams(Action action);

    ReaderPager getViewPager();

    BasePagerAdapter<PageGroup, PageGroups> getPagesAdapter();

    BaseReaderPage getCurrentPage();

    public T getPageCollection();

    int getCurrentPageIndex();

    void showPageBrowser(final int position);

    void goToPrevPage();

    void goToNextPage();

    void goToEndPage();

    void goToStartPage();

    boolean isFitToWidth();

    /**
     * Layout setters take a second flag saying whether the displayed fragment is reloaded. Callers
     * can change several settings and reload only on the last one.
     */
    void setFitToWidth(boolean fitToWidth,boolean reloadFragment);

    void setDualPageSpread(boolean dualPageSpread,boolean reloadFragment);

    boolean isDualPageSpread();

    int getPageCount();

    /**
     * Page numbers and page indices are separate concepts here (goToPage vs goToIndex,
     * getCurrentPageNum vs getCurrentPageIndex). Passing one where the other is expected lands on
     * the wrong page.
     */
    void goToPage(int num);

    void goToIndex(int index);

    int getCurrentPageNum();

    boolean isFirstLoad();

    void resetFirstLoad();

    void goToDirection(int direction);

    void resetContents();

    BaseContent getReaderPage(int position);

    int getVisibility();

    void setVisibility(final int vis);

    String getCurrentPageId();

    void updateCollectionState(final T pageCollection);

    /**
     * The overload without ContentOptions leaves option handling to the implementation. The next
     * overload lets the caller supply options for the update.
     */
    void updateCollection(final T pageCollection);

    void updateCollection(final T pageCollection, final ContentOptions contentOptions);

    void updateDoublePaged(final int fp);

    boolean shouldBeDualPageSpread();

    boolean isForcedDualPageSpread();

    void setForcedDualPageSpread(boolean forcedDualPageSpread);

    boolean isReaderLoadBlocked();

    void setBlockReaderLoad(boolean readerLoadBlocked);

    boolean isForceSinglePageSpread();

    void setForcedSinglePageSpread(boolean forceSinglePageSpread);

    int getPreviouslyViewedPageIndex();

    void setPopupFragmentManager(FragmentManager parent);

    FragmentManager getPopupFragmentManager();

    /**
     * Returns an int, while the jump target itself is read and written through
     * getPostLoadPageJumpNum and setPostLoadPageJumpNum.
     */
    int doPostLoadPageJump();

    int getPostLoadPageJumpNum();

    void setPostLoadPageJumpNum(int postLoadPageJumpNum);

    ContentOptions getContentOptions();

    void setContentOptions(ContentOptions contentOptions);

    PageGroups getPageGroups();

    String getPageNumberLabel();

    String getPageNumberLabel(int pageNum);

    String getPageNumberString(int pageNum);

    void enablePageSwipe(boolean enableSwipe);

    String getPageType();

    void setPageType(String pageType);

    void setPageCollection(T pageCollection);

    /**
     * The color can be given as an int value or as a String. Both overloads set the same
     * background.
     */
    void setBackgroundColorValue(int colorValue);

    void setBackgroundColorValue(String colorValue);
}

/*
 * Holds the screen classes and the reader layout that the host app sets, with one field for each
 * setter, and returns them unchanged.
 */
package com.sollario.reader_sdk.component.misc;

/**
 * The screens as the host app set them; none are set at first.
 */
public class PSClassManager implements IClassManager {
    /**
     * Each class field stays null until its setter runs, so callers of a getter must handle null.
     */
    private Class mArchiveClass;
    private Class mSearchClass;
    private Class mDownloadsClass;
    private Class mBookmarksClass;
    private Class mSavedPopupsClass;
    private Class mPageBrowserClass;
    private Class mPopupActivityClass;
    private Class mPopupsClass;
    private Class mReaderActivityClass;
    private Class mReaderClass;
    /**
     * Stays 0 until setReaderClasses runs.
     */
    private int mReaderLayoutId;

    @Override
    public void setArchiveClass(Class archiveClass) {
        // Overwrites any earlier value; the setters keep no history and check nothing.
        mArchiveClass = archiveClass;
    }

    @Override
    public Class getArchiveClass() {
        return mArchiveClass;
    }

    @Override
    public void setSearchClass(Class searchClass) {
        mSearchClass = searchClass;
    }

    @Override
    public Class getSearchClass() {
        return mSearchClass;
    }

    @Override
    public void setDownloadsClass(Class downloadsClass) {
        mDownloadsClass = downloadsClass;
    }

    @Override
    public Class getDownloadsClass() {
        return mDownloadsClass;
    }

    @Override
    public void setBookmarksClass(Class bookmarksClass) {
        mBookmarksClass = bookmarksClass;
    }

    @Override
    public Class getBookmarksClass() {
        return mBookmarksClass;
    }

    @Override
    public void setSavedPopupsClass(Class savedPopupsClass) {
        mSavedPopupsClass = savedPopupsClass;
    }

    @Override
    public Class getSavedPopupsClass() {
        return mSavedPopupsClass;
    }

    @Override
    public void setPageBrowserClass(Class pageBrowserClass) {
        mPageBrowserClass = pageBrowserClass;
    }

    @Override
    public Class getPageBrowserClass() {
        return mPageBrowserClass;
    }

    @Override
    public void setPopupActivityClass(Class popupActivityClass) {
        mPopupActivityClass = popupActivityClass;
    }

    @Override
    public Class getPopupActivityClass() {
        return mPopupActivityClass;
    }

    @Override
    public void setPopupsClass(Class popupsClass) {
        // The article-reading fragment, kept apart from mPopupActivityClass, which the other
        // setter fills.
        mPopupsClass = popupsClass;
    }

    @Override
    public Class getPopupsClass() {
        return mPopupsClass;
    }

    /**
     * Sets the reader's activity, fragment and layout together, so all three come from one call;
     * passing null clears a class.
     */
    @Override
    public void setReaderClasses(Class activityClass, Class fragmentClass, int layoutId) {
        mReaderActivityClass = activityClass;
        mReaderClass = fragmentClass;
        mReaderLayoutId = layoutId;
    }

    @Override
    public Class getReaderActivityClass() {
        // Null until setReaderClasses runs.
        return mReaderActivityClass;
    }

    @Override
    public Class getReaderClass() {
        return mReaderClass;
    }

    @Override
    public int getReaderLayoutId() {
        // 0 until set; 0 is never a valid resource id, so it can serve as the not-set check.
        return mReaderLayoutId;
    }
}

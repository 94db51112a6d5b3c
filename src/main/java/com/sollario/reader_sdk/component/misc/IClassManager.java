package com.sollario.reader_sdk.component.misc;

/**
 * The screens the reader opens, which the host app may replace with its own.
 */
public interface IClassManager {

    /**
     * Each setter replaces the earlier value, and the matching getter gives it back.
     */
    void setArchiveClass(Class archiveClass);

    Class getArchiveClass();

    void setSearchClass(Class searchClass);

    Class getSearchClass();

    void setDownloadsClass(Class downloadsClass);

    Class getDownloadsClass();

    void setBookmarksClass(Class bookmarksClass);

    Class getBookmarksClass();

    void setSavedPopupsClass(Class savedPopupsClass);

    Class getSavedPopupsClass();

    void setPageBrowserClass(Class pageBrowserClass);

    Class getPageBrowserClass();

    void setPopupActivityClass(Class popupActivityClass);

    Class getPopupActivityClass();

    /** The fragment that reads articles. */
    void setPopupsClass(Class popupsClass);

    Class getPopupsClass();

    /** The activity, fragment and layout that read an edition opened without options. */
    void setReaderClasses(Class activityClass, Class fragmentClass, int layoutId);

    /**
     * The three reader getters return what one setReaderClasses call stored together, so a host
     * replaces activity, fragment and layout at once.
     */
    Class getReaderActivityClass();

    Class getReaderClass();

    int getReaderLayoutId();
}

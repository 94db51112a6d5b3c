package com.sollario.reader_sdk.component.object.content;

/**
 * A piece of reader content: a page, an edition, an article or raw bytes.
 */
public interface IContent {

    String getId();

    /** The content's file on disk: its content dir and file name. */
    String getFullPath();

    String getFileName();

    String getContentDir();

    String getKey();

    String getContentType();

    boolean isDownloaded();

    long getLastModified();

    String getUrl();

    boolean isEncrypted();

    /**
     * In BaseContent, true only when the file at getFullPath exists on disk now.
     */
    boolean hasContent();

    /**
     * In pages, the edition guid; BaseContent itself has none.
     */
    String getParentId();

    boolean isBookmarked();

    String getDisplayName();

    /** Merges the other content into this one; true when anything changed. */
    boolean addContent(IContent content);

    boolean isFromCache();

    String getPageType();

    boolean isFromZip();

    int getSizeOfContent();
}

/*
 * Wraps one page, or a left and right pair, as a single IContent so a spread can be handled as one
 * item. Most calls answer from the first page only. getId, isDownloaded, hasContent,
 * getSizeOfContent and equals also look at the right page when one is set. mPage must not be null,
 * because the delegating methods call it directly.
 */
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.util.PSUtils;

/**
 * One slot of the reader: a page, or the two pages of a spread.
 */
public class PageGroup implements IContent {
    private final BaseReaderPage mPage;
    /**
     * Null for a single-page slot.
     */
    private final BaseReaderPage mRight;

    public PageGroup(BaseReaderPage page) {
        this(page, null);
    }

    public PageGroup(BaseReaderPage page, BaseReaderPage right) {
        mPage = page;
        mRight = right;
    }

    public BaseReaderPage getPage() {
        return mPage;
    }

    public BaseReaderPage getRight() {
        return mRight;
    }

    public boolean hasBoth() {
        return mPage != null && mRight != null;
    }

    @Override
    public String getId() {
        // For a pair, the id combines both page ids through PSUtils.insertSeparator. A single page
        // reuses its own page id.
        return hasBoth() ? PSUtils.insertSeparator(mPage.getId(), mRight.getId()) : mPage.getId();
    }

    @Override
    public String getFullPath() {
        return mPage.getFullPath();
    }

    @Override
    public String getFileName() {
        return mPage.getFileName();
    }

    @Override
    public String getContentDir() {
        return mPage.getContentDir();
    }

    @Override
    public String getKey() {
        return mPage.getKey();
    }

    @Override
    public String getContentType() {
        return mPage.getContentType();
    }

    @Override
    public boolean isDownloaded() {
        // A spread counts as downloaded only when both pages are; a single page needs only its
        // own.
        return mPage.isDownloaded() && (mRight == null || mRight.isDownloaded());
    }

    @Override
    public long getLastModified() {
        return mPage.getLastModified();
    }

    @Override
    public String getUrl() {
        return mPage.getUrl();
    }

    @Override
    public boolean isEncrypted() {
        return mPage.isEncrypted();
    }

    @Override
    public boolean hasContent() {
        return mPage.hasContent() && (mRight == null || mRight.hasContent());
    }

    @Override
    public String getParentId() {
        return mPage.getParentId();
    }

    @Override
    public boolean isBookmarked() {
        return mPage.isBookmarked();
    }

    @Override
    public String getDisplayName() {
        return mPage.getDisplayName();
    }

    @Override
    public boolean addContent(IContent content) {
        // Any other content type is ignored and reports no change.
        if (!(content instanceof PageGroup)) return false;
        PageGroup other = (PageGroup) content;
        boolean changed = mPage.addContent(other.getPage());
        // The right page is merged only when both groups have one. A right page in other is
        // dropped when this group is single.
        if (mRight != null && other.getRight() != null) {
            // |= always evaluates the right-hand merge, and a change on either page makes the
            // result true.
            changed |= mRight.addContent(other.getRight());
        }
        return changed;
    }

    @Override
    public boolean isFromCache() {
        return mPage.isFromCache();
    }

    @Override
    public String getPageType() {
        return mPage.getPageType();
    }

    @Override
    public boolean isFromZip() {
        return mPage.isFromZip();
    }

    @Override
    public int getSizeOfContent() {
        // For example, a spread whose pages are 120 and 80 gives 200.
        return mPage.getSizeOfContent() + (mRight == null ? 0 : mRight.getSizeOfContent());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PageGroup)) return false;
        PageGroup that = (PageGroup) o;
        // Pages are compared with their own equals. The right pages must both be null or be equal.
        return mPage.equals(that.mPage) && (mRight == null ? that.mRight == null : mRight.equals(that.mRight));
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}

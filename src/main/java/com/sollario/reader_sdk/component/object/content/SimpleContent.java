/*
 * Minimal IContent that carries only an id and a URL. Every other member returns a fixed default
 * such as null, false or zero, and subclasses override the members they need.
 */
package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/**
 * Loaded content that is not stored as a row: its id and where it came from.
 */
public class SimpleContent implements IContent, Serializable {
    private String mId;
    private String mUrl;

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String getFullPath() {
        return null;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public String getContentDir() {
        return null;
    }

    @Override
    public String getKey() {
        // The key is the mUrl field itself, not getUrl(), so a subclass that overrides getUrl
        // still keys on the value given to setUrl.
        return mUrl;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public boolean isDownloaded() {
        return false;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean hasContent() {
        // Reports content as present even though isDownloaded is false and no file path exists.
        return true;
    }

    @Override
    public String getParentId() {
        return null;
    }

    @Override
    public boolean isBookmarked() {
        return false;
    }

    @Override
    public String getDisplayName() {
        // The display name is the id.
        return mId;
    }

    @Override
    public boolean addContent(IContent content) {
        // Refuses every merge here. TemplateImage and TemplateVideo override this to fill their
        // own fields.
        return false;
    }

    @Override
    public boolean isFromCache() {
        return false;
    }

    @Override
    public String getPageType() {
        return null;
    }

    @Override
    public boolean isFromZip() {
        return false;
    }

    @Override
    public int getSizeOfContent() {
        return 0;
    }
}

/*
 * Holds the columns shared by stored pages and editions and copies them through a Parcel or a copy
 * constructor. addContent merges a newer copy of the same content. Whether the content is present
 * is checked on disk from contentDir and fileName, not from the isDownloaded flag. equals compares
 * every field while hashCode uses a subset of them, so equal objects hash alike.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.File;

/**
 * Stored content: the columns every page and edition row shares. Content is "had" once it has a
 * file on disk (content dir and file name).
 */
public abstract class BaseContent implements IContent, Parcelable {

    @PrimaryKey
    @NonNull
    private String id = "";
    private String displayName;
    private String contentDir;
    private String contentType;
    private String fileName;
    private boolean isBookmarked;
    private boolean isDownloaded;
    private String pageType;
    private String url;
    private String key;
    private boolean isFromZip;
    private boolean isEncrypted;
    private long lastModified;

    public BaseContent() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Booleans travel as one byte each, with
     * nonzero meaning true. A new field must be added at the same place in both.
     */
    public BaseContent(Parcel in) {
        id = in.readString();
        displayName = in.readString();
        contentDir = in.readString();
        contentType = in.readString();
        fileName = in.readString();
        isBookmarked = in.readByte() != 0;
        isDownloaded = in.readByte() != 0;
        pageType = in.readString();
        url = in.readString();
        key = in.readString();
        isFromZip = in.readByte() != 0;
        isEncrypted = in.readByte() != 0;
        lastModified = in.readLong();
    }

    /**
     * Copies each field; the fields are strings and primitives, so the copy shares nothing that
     * can change.
     */
    public BaseContent(BaseContent toCopy) {
        id = toCopy.id;
        displayName = toCopy.displayName;
        contentDir = toCopy.contentDir;
        contentType = toCopy.contentType;
        fileName = toCopy.fileName;
        isBookmarked = toCopy.isBookmarked;
        isDownloaded = toCopy.isDownloaded;
        pageType = toCopy.pageType;
        url = toCopy.url;
        key = toCopy.key;
        isFromZip = toCopy.isFromZip;
        isEncrypted = toCopy.isEncrypted;
        lastModified = toCopy.lastModified;
    }

    /**
     * BaseReaderPage calls this first and appends its own fields after the base ones.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(contentDir);
        dest.writeString(contentType);
        dest.writeString(fileName);
        dest.writeByte((byte) (isBookmarked ? 1 : 0));
        dest.writeByte((byte) (isDownloaded ? 1 : 0));
        dest.writeString(pageType);
        dest.writeString(url);
        dest.writeString(key);
        dest.writeByte((byte) (isFromZip ? 1 : 0));
        dest.writeByte((byte) (isEncrypted ? 1 : 0));
        dest.writeLong(lastModified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getContentDir() {
        return contentDir;
    }

    public void setContentDir(String contentDir) {
        this.contentDir = contentDir;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    @Override
    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    @Override
    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean isFromZip() {
        return isFromZip;
    }

    public void setIsFromZip(boolean isFromZip) {
        this.isFromZip = isFromZip;
    }

    @Override
    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setIsEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public String getFullPath() {
        // Null when either part is missing; for example, contentDir set with fileName empty gives
        // null rather than the bare directory.
        if (TextUtils.isEmpty(contentDir) || TextUtils.isEmpty(fileName)) return null;
        return new File(contentDir, fileName).getAbsolutePath();
    }

    @Override
    public boolean hasContent() {
        String path = getFullPath();
        // Checks the disk on each call, so it turns false if the file is deleted while the object
        // lives.
        return path != null && new File(path).exists();
    }

    @Override
    public String getParentId() {
        // Base content has no parent; BaseReaderPage returns its edition guid.
        return null;
    }

    @Override
    public boolean isFromCache() {
        return false;
    }

    @Override
    public int getSizeOfContent() {
        String path = getFullPath();
        // File.length gives 0 for a missing file, so both no path and no file give 0.
        return path == null ? 0 : (int) new File(path).length();
    }

    /**
     * Takes the other content's values where it has them; flags and stored files are kept unless
     * the other content has its own.
     */
    @Override
    public boolean addContent(IContent content) {
        // Returns false and changes nothing for content of another kind.
        if (!(content instanceof BaseContent)) return false;
        BaseContent other = (BaseContent) content;
        // Text fields are taken only when the other's value is non-empty, so a sparse update never
        // blanks a stored value.
        if (!TextUtils.isEmpty(other.displayName)) displayName = other.displayName;
        if (!TextUtils.isEmpty(other.contentType)) contentType = other.contentType;
        if (!TextUtils.isEmpty(other.pageType)) pageType = other.pageType;
        if (!TextUtils.isEmpty(other.url)) url = other.url;
        if (!TextUtils.isEmpty(other.key)) key = other.key;
        // The file location moves together with its zip and encryption flags, and only when the
        // other's file exists on disk. A merge therefore never swaps in a location whose file is
        // missing.
        if (other.hasContent()) {
            contentDir = other.contentDir;
            fileName = other.fileName;
            isFromZip = other.isFromZip;
            isEncrypted = other.isEncrypted;
        }
        // Flags are ORed, so once true they stay true through merges: false merged with true gives
        // true.
        isDownloaded = isDownloaded || other.isDownloaded;
        isBookmarked = isBookmarked || other.isBookmarked;
        // Keeps the later time; for example, 100 merged with 250 gives 250, whatever the order of
        // merging.
        lastModified = Math.max(lastModified, other.lastModified);
        return true;
    }

    /**
     * Same as addContent with its result dropped; dispatch is virtual, so a subclass's addContent
     * runs.
     */
    public void mergeWith(BaseContent content) {
        addContent(content);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so objects of two different subclasses are never
        // equal even when their fields match.
        if (o == null || getClass() != o.getClass()) return false;
        BaseContent that = (BaseContent) o;
        return new EqualsBuilder()
                .append(id, that.id).append(displayName, that.displayName).append(contentDir, that.contentDir)
                .append(contentType, that.contentType).append(fileName, that.fileName)
                .append(isBookmarked, that.isBookmarked).append(isDownloaded, that.isDownloaded)
                .append(pageType, that.pageType).append(url, that.url).append(key, that.key)
                .append(isFromZip, that.isFromZip).append(isEncrypted, that.isEncrypted)
                .append(lastModified, that.lastModified)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal objects get equal hashes; a field
        // added here must also be in equals.
        return new HashCodeBuilder(17, 37).append(id).append(pageType).append(fileName)
                .append(isBookmarked).append(isDownloaded).append(lastModified).toHashCode();
    }
}

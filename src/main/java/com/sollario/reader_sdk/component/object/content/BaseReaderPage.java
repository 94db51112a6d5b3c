/*
 * Adds a page's place in its edition to the stored content columns: edition and publication guids,
 * page number and count, and parent page. Its parcel, copy, merge, equals and hash steps each run
 * the base step alongside their own fields.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.room.ColumnInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A stored page of an edition (and, through PageCollection, the edition row itself).
 */
public abstract class BaseReaderPage extends BaseContent {

    private String editionGuid;
    private String name;
    private int pageCount;
    private int pageNum;
    private int parentPage;
    /**
     * Stored in the column named uniqueId, so queries use that name, not pubGuid.
     */
    @ColumnInfo(name = "uniqueId")
    private String pubGuid;
    private String iosPid;

    public BaseReaderPage() {
    }

    /**
     * Base fields come first in the parcel, then these in the order writeToParcel writes them; the
     * two must change together.
     */
    public BaseReaderPage(Parcel in) {
        super(in);
        editionGuid = in.readString();
        name = in.readString();
        pageCount = in.readInt();
        pageNum = in.readInt();
        parentPage = in.readInt();
        pubGuid = in.readString();
        iosPid = in.readString();
    }

    public BaseReaderPage(BaseReaderPage toCopy) {
        super(toCopy);
        editionGuid = toCopy.editionGuid;
        name = toCopy.name;
        pageCount = toCopy.pageCount;
        pageNum = toCopy.pageNum;
        parentPage = toCopy.parentPage;
        pubGuid = toCopy.pubGuid;
        iosPid = toCopy.iosPid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(editionGuid);
        dest.writeString(name);
        dest.writeInt(pageCount);
        dest.writeInt(pageNum);
        dest.writeInt(parentPage);
        dest.writeString(pubGuid);
        dest.writeString(iosPid);
    }

    public String getEditionGuid() {
        return editionGuid;
    }

    public void setEditionGuid(String editionGuid) {
        this.editionGuid = editionGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getParentPage() {
        return parentPage;
    }

    public void setParentPage(int parentPage) {
        this.parentPage = parentPage;
    }

    public String getPubGuid() {
        return pubGuid;
    }

    public void setPubGuid(String pubGuid) {
        this.pubGuid = pubGuid;
    }

    public String getIosPid() {
        return iosPid;
    }

    public void setIosPid(String iosPid) {
        this.iosPid = iosPid;
    }

    /** The page's id, which is the row id. */
    public String getPageId() {
        // There is no separate page-id field; setId changes this value.
        return getId();
    }

    @Override
    public String getDisplayName() {
        String displayName = super.getDisplayName();
        // Falls back to name when the stored display name is null or empty.
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    @Override
    public String getParentId() {
        // The parent is the edition, found through editionGuid.
        return editionGuid;
    }

    @Override
    public boolean addContent(IContent content) {
        // Page fields merge only from another page; other content still merges its base fields
        // through super.
        if (content instanceof BaseReaderPage) {
            BaseReaderPage other = (BaseReaderPage) content;
            if (!TextUtils.isEmpty(other.editionGuid)) editionGuid = other.editionGuid;
            if (!TextUtils.isEmpty(other.name)) name = other.name;
            // Numbers are taken only when above zero, so an update with an unset 0 keeps the
            // stored value. For example, pageNum 5 merged with 0 stays 5, and merged with 7
            // becomes 7. A page number therefore cannot be merged back to 0.
            if (other.pageCount > 0) pageCount = other.pageCount;
            if (other.pageNum > 0) pageNum = other.pageNum;
            if (other.parentPage > 0) parentPage = other.parentPage;
            if (!TextUtils.isEmpty(other.pubGuid)) pubGuid = other.pubGuid;
            if (!TextUtils.isEmpty(other.iosPid)) iosPid = other.iosPid;
        }
        // Returns the base result, which is true here because every page is a BaseContent; for
        // non-BaseContent it is false.
        return super.addContent(content);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseReaderPage that = (BaseReaderPage) o;
        // Base equals also checks the class, so the getClass check above is repeated inside it.
        return new EqualsBuilder().appendSuper(super.equals(o))
                .append(editionGuid, that.editionGuid).append(name, that.name).append(pageCount, that.pageCount)
                .append(pageNum, that.pageNum).append(parentPage, that.parentPage).append(pubGuid, that.pubGuid)
                .append(iosPid, that.iosPid).isEquals();
    }

    @Override
    public int hashCode() {
        // Adds only editionGuid and pageNum, both compared by equals, so equal pages still hash
        // alike.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(editionGuid).append(pageNum).toHashCode();
    }
}

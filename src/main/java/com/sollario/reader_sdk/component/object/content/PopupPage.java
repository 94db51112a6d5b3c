/*
 * A Room entity and Parcelable for an article page. It adds ids, an author and a loadedSafely flag
 * to ReaderPage, plus loaded content kept only in memory. Its parcel fields follow ReaderPage's,
 * and the constructor reads them in the same order writeToParcel writes them. addContent merges
 * another PopupPage's non-empty fields before passing on to ReaderPage's merge. Its parent id is
 * the edition guid.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.Ignore;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * An article ("popup") page: its HTML is its content file, or its url.
 */
@Entity
public class PopupPage extends ReaderPage {

    private String customUniqueId;
    private String author;
    private String customArticleId;
    private boolean loadedSafely;
    /** The article once loaded, not stored. */
    @Ignore
    private SimpleContent mPageContent;

    public static final Parcelable.Creator<PopupPage> CREATOR = new Parcelable.Creator<PopupPage>() {
        public PopupPage createFromParcel(Parcel in) {
            return new PopupPage(in);
        }

        public PopupPage[] newArray(int size) {
            return new PopupPage[size];
        }
    };

    public PopupPage() {
    }

    public PopupPage(Parcel in) {
        super(in);
        // Must follow writeToParcel's order exactly, the three strings and then the flag byte.
        // Changing one side alone misreads every field after it.
        customUniqueId = in.readString();
        author = in.readString();
        customArticleId = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false.
        loadedSafely = in.readByte() != 0;
    }

    public PopupPage(PopupPage toCopy) {
        super(toCopy);
        customUniqueId = toCopy.customUniqueId;
        author = toCopy.author;
        customArticleId = toCopy.customArticleId;
        loadedSafely = toCopy.loadedSafely;
        // Copies the reference, so the copy and the original share the same content object.
        mPageContent = toCopy.mPageContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(customUniqueId);
        dest.writeString(author);
        dest.writeString(customArticleId);
        dest.writeByte((byte) (loadedSafely ? 1 : 0));
    }

    public String getCustomUniqueId() {
        return customUniqueId;
    }

    public void setCustomUniqueId(String customUniqueId) {
        this.customUniqueId = customUniqueId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCustomArticleId() {
        return customArticleId;
    }

    public void setCustomArticleId(String customArticleId) {
        this.customArticleId = customArticleId;
    }

    public boolean isLoadedSafely() {
        return loadedSafely;
    }

    public void setLoadedSafely(boolean loadedSafely) {
        this.loadedSafely = loadedSafely;
    }

    public SimpleContent getPageContent() {
        return mPageContent;
    }

    public void setPageContent(SimpleContent pageContent) {
        mPageContent = pageContent;
    }

    @Override
    public String getParentId() {
        return getEditionGuid();
    }

    @Override
    public boolean addContent(IContent content) {
        if (content instanceof PopupPage) {
            PopupPage other = (PopupPage) content;
            // Only non-empty values overwrite. If other's author is "", this page keeps its
            // author.
            if (!TextUtils.isEmpty(other.customUniqueId)) customUniqueId = other.customUniqueId;
            if (!TextUtils.isEmpty(other.author)) author = other.author;
            if (!TextUtils.isEmpty(other.customArticleId)) customArticleId = other.customArticleId;
            // A null content in other never clears the content already loaded here.
            if (other.mPageContent != null) mPageContent = other.mPageContent;
            // The flag is sticky: true merged with false stays true.
            loadedSafely = loadedSafely || other.loadedSafely;
        }
        // The returned flag comes from ReaderPage's merge alone; the field updates above don't
        // feed into it. This merge runs for every content type, not only PopupPage.
        return super.addContent(content);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PopupPage that = (PopupPage) o;
        // mPageContent is not compared, so pages that differ only in loaded content are equal.
        return new EqualsBuilder().appendSuper(super.equals(o)).append(customUniqueId, that.customUniqueId)
                .append(author, that.author).append(customArticleId, that.customArticleId)
                .append(loadedSafely, that.loadedSafely).isEquals();
    }

    @Override
    public int hashCode() {
        // Reuses the parent hash. Equal PopupPages are also equal at the parent level, so this
        // stays consistent with equals.
        return super.hashCode();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }
}

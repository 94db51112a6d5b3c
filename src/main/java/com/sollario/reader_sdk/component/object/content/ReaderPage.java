/*
 * A Room entity and Parcelable for a replica page. It holds the names and urls of the page file,
 * the thumbnail and the media objects, the overlay list, and the preview and double-page flags.
 * Its parcel fields come after BaseReaderPage's, and the constructor reads them in the same order
 * writeToParcel writes them. The overlay list travels as one string through Converters. addContent
 * merges another ReaderPage: strings only when non-empty, the list when non-null, and the two
 * flags always. equals compares only some of the fields.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.Entity;

import com.sollario.reader_sdk.component.object.db.Converters;

import org.apache.commons.lang3.builder.EqualsBuilder;

import java.util.List;

/**
 * A replica page: its page file (a PDF) and thumbnail, and the media overlays on it.
 */
@Entity
public class ReaderPage extends BaseReaderPage {

    /**
     * Compared in equals through MediaObject.equals, so overlays match by their printed text.
     */
    private List<MediaObject> mediaObjects;
    private String mediaObjectsFileName;
    private String mediaObjectsUrl;
    private String pageFileName;
    private boolean preview;
    private boolean suggestDoublePageMode;
    private String thumbnailFileName;
    private String thumbnailUrl;
    private String thumbsPageId;
    private String viewId;

    public static final Parcelable.Creator<ReaderPage> CREATOR = new Parcelable.Creator<ReaderPage>() {
        public ReaderPage createFromParcel(Parcel in) {
            return new ReaderPage(in);
        }

        public ReaderPage[] newArray(int size) {
            return new ReaderPage[size];
        }
    };

    public ReaderPage() {
    }

    public ReaderPage(Parcel in) {
        super(in);
        // Reads the list as the one string written by Converters in writeToParcel; both sides must
        // use matching converters.
        mediaObjects = Converters.fromStringToMediaObjectList(in.readString());
        mediaObjectsFileName = in.readString();
        mediaObjectsUrl = in.readString();
        pageFileName = in.readString();
        // Each flag is read back from one byte, with any non-zero value meaning true.
        preview = in.readByte() != 0;
        suggestDoublePageMode = in.readByte() != 0;
        thumbnailFileName = in.readString();
        thumbnailUrl = in.readString();
        thumbsPageId = in.readString();
        viewId = in.readString();
    }

    public ReaderPage(ReaderPage toCopy) {
        super(toCopy);
        // Copies the list reference, so the copy and the original share one overlay list.
        mediaObjects = toCopy.mediaObjects;
        mediaObjectsFileName = toCopy.mediaObjectsFileName;
        mediaObjectsUrl = toCopy.mediaObjectsUrl;
        pageFileName = toCopy.pageFileName;
        preview = toCopy.preview;
        suggestDoublePageMode = toCopy.suggestDoublePageMode;
        thumbnailFileName = toCopy.thumbnailFileName;
        thumbnailUrl = toCopy.thumbnailUrl;
        thumbsPageId = toCopy.thumbsPageId;
        viewId = toCopy.viewId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here must match the constructor's reads field for field. Moving one side alone
        // misreads every field after it.
        dest.writeString(Converters.fromMediaObjectListToString(mediaObjects));
        dest.writeString(mediaObjectsFileName);
        dest.writeString(mediaObjectsUrl);
        dest.writeString(pageFileName);
        dest.writeByte((byte) (preview ? 1 : 0));
        dest.writeByte((byte) (suggestDoublePageMode ? 1 : 0));
        dest.writeString(thumbnailFileName);
        dest.writeString(thumbnailUrl);
        dest.writeString(thumbsPageId);
        dest.writeString(viewId);
    }

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    public void setMediaObjects(List<MediaObject> mediaObjects) {
        this.mediaObjects = mediaObjects;
    }

    public String getMediaObjectsFileName() {
        return mediaObjectsFileName;
    }

    public void setMediaObjectsFileName(String mediaObjectsFileName) {
        this.mediaObjectsFileName = mediaObjectsFileName;
    }

    public String getMediaObjectsUrl() {
        return mediaObjectsUrl;
    }

    public void setMediaObjectsUrl(String mediaObjectsUrl) {
        this.mediaObjectsUrl = mediaObjectsUrl;
    }

    public String getPageFileName() {
        return pageFileName;
    }

    public void setPageFileName(String pageFileName) {
        this.pageFileName = pageFileName;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isSuggestDoublePageMode() {
        return suggestDoublePageMode;
    }

    public void setSuggestDoublePageMode(boolean suggestDoublePageMode) {
        this.suggestDoublePageMode = suggestDoublePageMode;
    }

    public String getThumbnailFileName() {
        return thumbnailFileName;
    }

    public void setThumbnailFileName(String thumbnailFileName) {
        this.thumbnailFileName = thumbnailFileName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbsPageId() {
        return thumbsPageId;
    }

    public void setThumbsPageId(String thumbsPageId) {
        this.thumbsPageId = thumbsPageId;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public boolean addContent(IContent content) {
        if (content instanceof ReaderPage) {
            ReaderPage other = (ReaderPage) content;
            // Any non-null list replaces the overlays, so an empty list from other clears them.
            if (other.mediaObjects != null) mediaObjects = other.mediaObjects;
            // Strings overwrite only when non-empty, so a partial page keeps the file names and
            // urls already known.
            if (!TextUtils.isEmpty(other.mediaObjectsFileName)) mediaObjectsFileName = other.mediaObjectsFileName;
            if (!TextUtils.isEmpty(other.mediaObjectsUrl)) mediaObjectsUrl = other.mediaObjectsUrl;
            if (!TextUtils.isEmpty(other.pageFileName)) pageFileName = other.pageFileName;
            if (!TextUtils.isEmpty(other.thumbnailFileName)) thumbnailFileName = other.thumbnailFileName;
            if (!TextUtils.isEmpty(other.thumbnailUrl)) thumbnailUrl = other.thumbnailUrl;
            if (!TextUtils.isEmpty(other.thumbsPageId)) thumbsPageId = other.thumbsPageId;
            if (!TextUtils.isEmpty(other.viewId)) viewId = other.viewId;
            // The flags always come from other, unlike the strings. Merging a page whose preview
            // is false turns a true preview off.
            preview = other.preview;
            suggestDoublePageMode = other.suggestDoublePageMode;
        }
        // The returned flag comes from BaseReaderPage's merge alone; the updates above don't feed
        // into it.
        return super.addContent(content);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReaderPage that = (ReaderPage) o;
        // mediaObjectsFileName, mediaObjectsUrl, thumbsPageId and viewId are left out, so pages
        // that differ only in those fields are equal.
        return new EqualsBuilder().appendSuper(super.equals(o))
                .append(mediaObjects, that.mediaObjects).append(pageFileName, that.pageFileName)
                .append(thumbnailFileName, that.thumbnailFileName).append(thumbnailUrl, that.thumbnailUrl)
                .append(preview, that.preview).append(suggestDoublePageMode, that.suggestDoublePageMode).isEquals();
    }

    @Override
    public int hashCode() {
        // Reuses the parent hash. Equal ReaderPages are equal at the parent level, so this stays
        // consistent with equals.
        return super.hashCode();
    }
}

/*
 * One crop of an image, with its URL, width and height. It is carried between Android components
 * as a Parcelable and compared by value. addContent fills this crop's unset fields from another
 * crop.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * One crop of an image, at one aspect ratio.
 */
public class TemplateImageCrop implements Parcelable, Serializable {
    private String url;
    private int width;
    private int height;

    public static final Parcelable.Creator<TemplateImageCrop> CREATOR = new Parcelable.Creator<TemplateImageCrop>() {
        public TemplateImageCrop createFromParcel(Parcel in) {
            return new TemplateImageCrop(in);
        }

        public TemplateImageCrop[] newArray(int size) {
            return new TemplateImageCrop[size];
        }
    };

    public TemplateImageCrop() {
    }

    /**
     * Reads url, width and height in the same order writeToParcel writes them.
     */
    protected TemplateImageCrop(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Fills what this crop lacks from the other; true when anything changed. */
    public boolean addContent(TemplateImageCrop other) {
        boolean changed = false;
        // A null other changes nothing and returns false.
        if (other != null) {
            // Only unset fields are filled: an empty url, or a width or height of zero, counts as
            // unset. For example, this crop at width 0 and height 300, merged with another at 400
            // by 200, ends at 400 by 300 and returns true.
            if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(other.url)) { url = other.url; changed = true; }
            if (width == 0 && other.width != 0) { width = other.width; changed = true; }
            if (height == 0 && other.height != 0) { height = other.height; changed = true; }
        }
        return changed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TemplateImageCrop)) return false;
        TemplateImageCrop that = (TemplateImageCrop) o;
        // All three fields take part, matching hashCode. A null url equals only another null url.
        return width == that.width && height == that.height && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, width, height);
    }
}

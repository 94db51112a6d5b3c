/*
 * Carries a page request between screens: which page of which type to load, which activity,
 * fragment and layout show it, and hints about how it was loaded. It can be copied field by field
 * or sent through a Parcel, where the two class fields travel as class names and are looked up
 * again on arrival.
 */
package com.sollario.reader_sdk.component.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What to load and how to show it: the page, and the reader's activity, fragment and layout.
 */
public class ContentOptions implements Parcelable {
    public String pageType;
    public String pageId;
    public int pageNum;
    public Class fragmentClass;
    public Class activityClass;
    public int layoutId;
    public boolean wasLoadedFromReader;
    public String additionalUrl;
    public long lastModified;
    public String requestedPath;
    public boolean downloaded;
    public String uniqueId;
    public int count;

    /**
     * Used by Android to rebuild the options from a Parcel, through the Parcel constructor.
     */
    public static final Parcelable.Creator<ContentOptions> CREATOR = new Parcelable.Creator<ContentOptions>() {
        public ContentOptions createFromParcel(Parcel in) {
            return new ContentOptions(in);
        }

        public ContentOptions[] newArray(int size) {
            return new ContentOptions[size];
        }
    };

    public ContentOptions() {
    }

    /**
     * A null source leaves every field at its default: null, zero or false.
     */
    public ContentOptions(ContentOptions toCopy) {
        if (toCopy == null) return;
        pageType = toCopy.pageType;
        pageId = toCopy.pageId;
        pageNum = toCopy.pageNum;
        fragmentClass = toCopy.fragmentClass;
        activityClass = toCopy.activityClass;
        layoutId = toCopy.layoutId;
        wasLoadedFromReader = toCopy.wasLoadedFromReader;
        additionalUrl = toCopy.additionalUrl;
        lastModified = toCopy.lastModified;
        requestedPath = toCopy.requestedPath;
        downloaded = toCopy.downloaded;
        uniqueId = toCopy.uniqueId;
        count = toCopy.count;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field has to be added at the same
     * place in both.
     */
    protected ContentOptions(Parcel in) {
        pageType = in.readString();
        pageId = in.readString();
        pageNum = in.readInt();
        fragmentClass = classNamed(in.readString());
        activityClass = classNamed(in.readString());
        layoutId = in.readInt();
        wasLoadedFromReader = in.readByte() != 0;
        additionalUrl = in.readString();
        lastModified = in.readLong();
        requestedPath = in.readString();
        downloaded = in.readByte() != 0;
        uniqueId = in.readString();
        count = in.readInt();
    }

    /**
     * Example: a null name gives null, and a name that Class.forName cannot find also gives null,
     * so reading a parcel never throws here.
     */
    private static Class classNamed(String name) {
        try {
            return name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageType);
        dest.writeString(pageId);
        dest.writeInt(pageNum);
        // Classes go as their names; a null class is written as a null string so the reading side
        // gets null back.
        dest.writeString(fragmentClass == null ? null : fragmentClass.getName());
        dest.writeString(activityClass == null ? null : activityClass.getName());
        dest.writeInt(layoutId);
        // Booleans are written as one byte, 1 or 0; the reading side treats any nonzero byte as
        // true.
        dest.writeByte((byte) (wasLoadedFromReader ? 1 : 0));
        dest.writeString(additionalUrl);
        dest.writeLong(lastModified);
        dest.writeString(requestedPath);
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeString(uniqueId);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * A Room entity and Parcelable for the cover page. It adds no fields, so its parcel layout is
 * exactly BaseReaderPage's.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;

/**
 * The edition's cover, shown before its first page.
 */
@Entity
public class PageZero extends BaseReaderPage {

    /**
     * Android looks up this public static CREATOR to rebuild a PageZero from a Parcel. Without it,
     * unparcelling fails.
     */
    public static final Parcelable.Creator<PageZero> CREATOR = new Parcelable.Creator<PageZero>() {
        public PageZero createFromParcel(Parcel in) {
            return new PageZero(in);
        }

        public PageZero[] newArray(int size) {
            return new PageZero[size];
        }
    };

    public PageZero() {
    }

    public PageZero(Parcel in) {
        super(in);
    }
}

package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;

/**
 * A stored collection of pages, such as an edition. Its id is the edition guid and its
 * publication id is kept in the "uniqueId" column.
 */
public abstract class PageCollection extends BaseReaderPage {

    public PageCollection() {
    }

    public PageCollection(Parcel in) {
        super(in);
    }

    public PageCollection(PageCollection toCopy) {
        super(toCopy);
    }

    /**
     * The publication id is the page's pubGuid, stored in the "uniqueId" column; both names reach
     * the same field.
     */
    public String getPublicationId() {
        return getPubGuid();
    }

    public void setPublicationId(String publicationId) {
        setPubGuid(publicationId);
    }

    public abstract String getDate();
}

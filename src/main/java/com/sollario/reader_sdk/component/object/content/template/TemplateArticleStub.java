/*
 * Lightweight reference to an article by guid and section name. It is passed between Android
 * components as a Parcelable and is stored as JSON through Converters. The guid starts as an empty
 * string, and a null read from a parcel also becomes an empty string.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * An article as a template page lists it: its guid and section.
 */
public class TemplateArticleStub implements Parcelable, Serializable {

    @NonNull
    private String articleGuid = "";
    private String sectionName;

    /**
     * Android rebuilds stubs from a parcel through CREATOR. The parcel constructor must read in
     * the order writeToParcel writes: guid first, then section name.
     */
    public static final Parcelable.Creator<TemplateArticleStub> CREATOR = new Parcelable.Creator<TemplateArticleStub>() {
        public TemplateArticleStub createFromParcel(Parcel in) {
            return new TemplateArticleStub(in);
        }

        public TemplateArticleStub[] newArray(int size) {
            return new TemplateArticleStub[size];
        }
    };

    public TemplateArticleStub() {
    }

    public TemplateArticleStub(Parcel in) {
        String guid = in.readString();
        // A null guid becomes an empty string so the non-null field keeps a value that equals and
        // hashCode can call methods on.
        articleGuid = guid == null ? "" : guid;
        sectionName = in.readString();
    }

    @NonNull
    public String getArticleGuid() {
        return articleGuid;
    }

    public void setArticleGuid(@NonNull String articleGuid) {
        this.articleGuid = articleGuid;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(articleGuid);
        dest.writeString(sectionName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass means an instance of a subclass never equals a plain stub.
        if (o == null || getClass() != o.getClass()) return false;
        TemplateArticleStub that = (TemplateArticleStub) o;
        return articleGuid.equals(that.articleGuid) && Objects.equals(sectionName, that.sectionName);
    }

    @Override
    public int hashCode() {
        // Hashes only the guid. Stubs that are equal share a guid, so they always share this hash,
        // which keeps the equals and hashCode contract.
        return articleGuid.hashCode();
    }
}

/*
 * A Room entity and Parcelable for one edition. The publication name, dates, zip url, article-list
 * url and sections are stored. The articles, page groups and cover are held only in memory. The
 * overridden setters keep the id and the edition guid in step. The parcel carries the articles
 * flattened to pages and rebuilds them one slot per page; the page groups and cover are not
 * parcelled. addContent merges non-empty fields, and hasContent needs both a finished download and
 * a content dir.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.sollario.reader_sdk.component.object.db.Converters;

import org.apache.commons.lang3.builder.EqualsBuilder;

import java.util.List;

/**
 * An edition of a publication, which can be downloaded as a zip of its pages.
 */
@Entity
public class ReaderEdition extends PageCollection {

    private String publicationName;
    private String lastModifiedString;
    private String date;
    private String zipUrl;
    private String popupListUrl;
    /**
     * Sent through a Parcel as one string made by Converters.
     */
    private List<ReaderSection> sections;
    @Ignore
    private PageGroups mArticles;
    @Ignore
    private PageGroups mPageGroups;
    @Ignore
    private PageZero mPageZero;

    public static final Parcelable.Creator<ReaderEdition> CREATOR = new Parcelable.Creator<ReaderEdition>() {
        public ReaderEdition createFromParcel(Parcel in) {
            return new ReaderEdition(in);
        }

        public ReaderEdition[] newArray(int size) {
            return new ReaderEdition[size];
        }
    };

    public ReaderEdition() {
        // Only this constructor sets the page type "edition". The parcel constructor takes
        // whatever page type the parcel carries.
        setPageType("edition");
    }

    /** The articles travel with the edition (to the article reader's screen); its pages don't. */
    @SuppressWarnings("unchecked")
    public ReaderEdition(Parcel in) {
        super(in);
        publicationName = in.readString();
        lastModifiedString = in.readString();
        date = in.readString();
        zipUrl = in.readString();
        popupListUrl = in.readString();
        // Pairs with the Converters write in writeToParcel; both sides must use matching
        // converters.
        sections = Converters.fromStringToReaderSectionList(in.readString());
        // This class's loader is used to rebuild the page objects. The result is null when null
        // was written.
        List<?> articles = in.readArrayList(ReaderEdition.class.getClassLoader());
        // Articles come back as single slots. A spread written as pages a and b returns as two
        // slots, [a] and [b].
        if (articles != null) mArticles = PageGroups.single((List<BaseReaderPage>) articles);
    }

    public ReaderEdition(ReaderEdition toCopy) {
        super(toCopy);
        publicationName = toCopy.publicationName;
        lastModifiedString = toCopy.lastModifiedString;
        date = toCopy.date;
        zipUrl = toCopy.zipUrl;
        popupListUrl = toCopy.popupListUrl;
        // A shallow copy: the lists and page groups are shared with toCopy.
        sections = toCopy.sections;
        mArticles = toCopy.mArticles;
        mPageGroups = toCopy.mPageGroups;
        mPageZero = toCopy.mPageZero;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(publicationName);
        dest.writeString(lastModifiedString);
        dest.writeString(date);
        dest.writeString(zipUrl);
        dest.writeString(popupListUrl);
        dest.writeString(Converters.fromReaderSectionListToString(sections));
        // Must stay last, matching the constructor's read order. Only the flattened pages are
        // written, or null when there are no articles.
        dest.writeList(mArticles == null ? null : mArticles.getPageList());
    }

    /** The edition guid is also the row id. */
    @Override
    public void setEditionGuid(String editionGuid) {
        super.setEditionGuid(editionGuid);
        // A null guid leaves the id alone, since setId takes a non-null id. setEditionGuid("E1")
        // sets the guid, then setId("E1") sets the id; the guid is no longer empty, so it stops
        // there.
        if (editionGuid != null) setId(editionGuid);
    }

    @Override
    public void setId(@NonNull String id) {
        super.setId(id);
        // Fills an empty guid from the id. It calls super.setEditionGuid because this class's
        // setEditionGuid calls setId again, and with an empty id that would recurse without end.
        // setId("E2") on an edition whose guid is "E1" leaves the guid as "E1".
        if (TextUtils.isEmpty(getEditionGuid())) super.setEditionGuid(id);
    }

    public String getPublicationName() {
        return publicationName;
    }

    public void setPublicationName(String publicationName) {
        this.publicationName = publicationName;
    }

    public String getLastModifiedString() {
        return lastModifiedString;
    }

    public void setLastModifiedString(String lastModifiedString) {
        this.lastModifiedString = lastModifiedString;
    }

    @Override
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getPopupListUrl() {
        return popupListUrl;
    }

    public void setPopupListUrl(String popupListUrl) {
        this.popupListUrl = popupListUrl;
    }

    public List<ReaderSection> getSections() {
        return sections;
    }

    public void setSections(List<ReaderSection> sections) {
        this.sections = sections;
    }

    /** The edition's articles (popup pages), once loaded. */
    public PageGroups getArticles() {
        return mArticles;
    }

    public void setArticles(PageGroups articles) {
        mArticles = articles;
    }

    public PageGroups getPageGroups() {
        return mPageGroups;
    }

    public void setPageGroups(PageGroups pageGroups) {
        mPageGroups = pageGroups;
    }

    public void setPageZero(PageZero pageZero) {
        mPageZero = pageZero;
    }

    @Override
    public String getParentId() {
        // An edition's parent is its publication.
        return getPublicationId();
    }

    @Override
    public boolean hasContent() {
        // A finished download alone is not enough; the content dir must also be non-empty.
        return isDownloaded() && !TextUtils.isEmpty(getContentDir());
    }

    @Override
    public boolean addContent(IContent content) {
        if (content instanceof ReaderEdition) {
            ReaderEdition other = (ReaderEdition) content;
            // Only non-empty values from other overwrite, so a partial edition doesn't blank out
            // known fields.
            if (!TextUtils.isEmpty(other.publicationName)) publicationName = other.publicationName;
            if (!TextUtils.isEmpty(other.lastModifiedString)) lastModifiedString = other.lastModifiedString;
            if (!TextUtils.isEmpty(other.date)) date = other.date;
            if (!TextUtils.isEmpty(other.zipUrl)) zipUrl = other.zipUrl;
            if (!TextUtils.isEmpty(other.popupListUrl)) popupListUrl = other.popupListUrl;
            // Any non-null list replaces the sections, even an empty one.
            if (other.sections != null) sections = other.sections;
        }
        // The returned flag comes from the parent merge alone; the updates above don't feed into
        // it.
        return super.addContent(content);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReaderEdition that = (ReaderEdition) o;
        // The articles, page groups and cover are not compared.
        return new EqualsBuilder().appendSuper(super.equals(o)).append(publicationName, that.publicationName)
                .append(lastModifiedString, that.lastModifiedString).append(date, that.date).append(zipUrl, that.zipUrl)
                .append(popupListUrl, that.popupListUrl).append(sections, that.sections).isEquals();
    }

    @Override
    public int hashCode() {
        // Reuses the parent hash, which stays consistent because equal editions are equal at the
        // parent level.
        return super.hashCode();
    }
}

/*
 * Describes one template-driven page on top of PopupPage: its section, article stubs, full
 * articles, puzzles, adverts, hyperlinks and ordering data. Room stores all of these except the
 * @Ignore full-article list. Pages are merged with addContent, which copies most incoming fields
 * when they hold a set value (non-null, not -1, not NONE) and then defers to PopupPage for the
 * base fields and the return value. compareTo sorts pages by template name descending, then by
 * orderBy ascending. Failures while copying or merging are reported through
 * ReaderManager.reportError rather than thrown.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PopupPage;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Entity
public class TemplatePage extends PopupPage implements Comparable<TemplatePage> {

    /**
     * Passed as the source tag of the ContentException reports built by this class.
     */
    private static final String TAG = "PS_" + "TemplatePage";
    private String level;
    private String section;
    private List<TemplateArticleStub> articles;
    @Ignore
    private List<TemplateArticle> mFullArticles;
    private List<TemplatePuzzle> mPuzzles;
    private List<TemplateAdvert> mAdverts;
    private List<String> mHyperlinks;
    private boolean isFullPage = false;
    /**
     * -1 marks platformId as unset, and addContent only overwrites it with a value other than -1.
     * orderBy and isSectionPage use -1 and NONE the same way.
     */
    private int platformId = -1;
    private String originalTemplateName;
    private SECTION_PAGE isSectionPage = SECTION_PAGE.NONE;
    private String sectionColour;
    private int orderBy = -1;
    private String templateName;
    private String appendToUrl;
    private boolean pullout;

    /**
     * Required for Parcelable
     */
    public static final Parcelable.Creator<TemplatePage> CREATOR = new Parcelable.Creator<TemplatePage>() {
        public TemplatePage createFromParcel(Parcel in) {
            return new TemplatePage(in);
        }

        public TemplatePage[] newArray(int size) {
            return new TemplatePage[size];
        }
    };

    /**
     * NONE is the default, and addContent treats it as no information. A merge can therefore move
     * a page to FIRST_EVER or FIRST_IN_SECTION but never back to NONE.
     */
    public enum SECTION_PAGE {
        FIRST_EVER, FIRST_IN_SECTION, NONE
    }

    public TemplatePage() {
        super();
    }

    /**
     * Restores only PopupPage's parcelled state; the fields declared here keep their initial
     * values, such as platformId -1 and isSectionPage NONE.
     */
    public TemplatePage(Parcel in) {
        super(in);
    }

    /**
     * Copies most fields by reference, so the article stub and advert lists are shared with
     * pageToCopy. mFullArticles, mPuzzles and mHyperlinks are not copied and stay null. Any
     * exception is reported, and the fields after the failing step keep their defaults.
     */
    public TemplatePage(final TemplatePage pageToCopy) {
        super(pageToCopy);

        try {
            level = pageToCopy.getLevel();
            section = pageToCopy.getSection();
            articles = pageToCopy.getArticles();
            isFullPage = pageToCopy.isFullPage();
            platformId = pageToCopy.getPlatformId();
            originalTemplateName = pageToCopy.getOriginalTemplateName();
            templateName = pageToCopy.getTemplateName();
            sectionColour = pageToCopy.getSectionColour();
            orderBy = pageToCopy.getOrderBy();
            isSectionPage = pageToCopy.getIsSectionPage();
            mAdverts = pageToCopy.getAdverts();
            appendToUrl = pageToCopy.getAppendToUrl();
            pullout = pageToCopy.isPullout();
        } catch (Exception e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public List<TemplateArticleStub> getArticles() {
        return articles;
    }

    public void setArticles(List<TemplateArticleStub> articleStubs) {
        this.articles = articleStubs;
    }

    public boolean isFullPage() {
        return isFullPage;
    }

    public void setFullPage(boolean fullPage) {
        isFullPage = fullPage;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getOriginalTemplateName() {
        return originalTemplateName;
    }

    public void setOriginalTemplateName(String originalTemplateName) {
        this.originalTemplateName = originalTemplateName;
    }

    public SECTION_PAGE getIsSectionPage() {
        return isSectionPage;
    }

    public void setIsSectionPage(SECTION_PAGE isSectionPage) {
        this.isSectionPage = isSectionPage;
    }

    public String getSectionColour() {
        return sectionColour;
    }

    public void setSectionColour(String sectionColour) {
        this.sectionColour = sectionColour;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public List<TemplateArticle> getFullArticles() {
        return mFullArticles;
    }

    public void setFullArticles(List<TemplateArticle> fullArticles) {
        this.mFullArticles = fullArticles;
    }

    public List<TemplatePuzzle> getPuzzles() {
        return mPuzzles;
    }

    public void setPuzzles(final List<TemplatePuzzle> puzzles) {
        this.mPuzzles = puzzles;
    }

    public List<TemplateAdvert> getAdverts() {
        return mAdverts;
    }

    public void setAdverts(List<TemplateAdvert> adverts) {
        this.mAdverts = adverts;
    }

    public List<String> getHyperlinks() {
        return mHyperlinks;
    }

    public void setHyperlinks(final List<String> hyperlinks) {
        this.mHyperlinks = hyperlinks;
    }

    public String getAppendToUrl() {
        return appendToUrl;
    }

    public void setAppendToUrl(final String appendToUrl) {
        this.appendToUrl = appendToUrl;
    }

    public boolean isPullout() {
        return pullout;
    }

    public void setPullout(final boolean pullout) {
        this.pullout = pullout;
    }

    @Override
    public String getParentId() {
        return null;
    }

    @Override
    public int compareTo(TemplatePage b) {
        // Negating String.compareTo sorts template names in descending order, so "b" comes before
        // "a". Ties fall back to orderBy ascending, so orderBy 1 comes before 3. Both template
        // names must be non-null, or this throws NullPointerException.
        int nameCompare = getTemplateName().compareTo(b.getTemplateName()) * -1;
        if (nameCompare != 0) {
            return nameCompare;
        }

        return Integer.compare(getOrderBy(), b.getOrderBy());
    }

    @Override
    public boolean addContent(IContent contentItem) {

        // Fields are replaced, not merged: a non-null incoming list swaps out the whole list here.
        // section and isFullPage are never taken from the incoming page, while pullout is always
        // overwritten, even with false. The return value comes only from PopupPage.addContent, so
        // changes made here do not by themselves make the method return true. That call also runs
        // when the copy step failed.
        try {
            if (contentItem instanceof TemplatePage) {
                final TemplatePage newItem = (TemplatePage) contentItem;

                if (newItem.level != null) {
                    level = newItem.level;
                }

                if (newItem.articles != null) {
                    articles = newItem.articles;
                }

                if (newItem.mFullArticles != null) {
                    mFullArticles = newItem.mFullArticles;
                }

                if (newItem.mAdverts != null) {
                    mAdverts = newItem.mAdverts;
                }

                if (newItem.platformId != -1) {
                    platformId = newItem.platformId;
                }

                if (newItem.originalTemplateName != null) {
                    originalTemplateName = newItem.originalTemplateName;
                }

                if (newItem.templateName != null) {
                    templateName = newItem.templateName;
                }

                if (newItem.sectionColour != null) {
                    sectionColour = newItem.sectionColour;
                }

                if (newItem.orderBy != -1) {
                    orderBy = newItem.orderBy;
                }

                if (newItem.isSectionPage != SECTION_PAGE.NONE) {
                    isSectionPage = newItem.isSectionPage;
                }

                if (newItem.mPuzzles != null) {
                    mPuzzles = newItem.mPuzzles;
                }

                if (newItem.mHyperlinks != null) {
                    mHyperlinks = newItem.mHyperlinks;
                }

                if (newItem.appendToUrl != null) {
                    appendToUrl = newItem.appendToUrl;
                }

                setPullout(newItem.isPullout());
            }
        } catch (Exception e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }

        return super.addContent(contentItem);
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are carried in the parcel.
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TemplatePage that = (TemplatePage) o;

        // Equality combines PopupPage's equals with the full-article list, and no other field
        // declared here is compared. hashCode uses the same two parts, so equal pages hash alike.
        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(mFullArticles, that.getFullArticles())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(mFullArticles)
                .toHashCode();
    }
}

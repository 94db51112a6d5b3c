/*
 * Models a full article as a Room row keyed by articleGuid and as a Parcelable, adding text, media
 * lists and layout fields to TemplateArticleStub. The Parcel constructor and writeToParcel must
 * keep the same field order, after the superclass's own fields. getLeadAsset picks one image or
 * video to represent the article. addContent merges another TemplateArticle's images and videos
 * into this one by matching their URLs, and hands each per-item merge to the media item's own
 * addContent. Most IContent members return fixed null, false or 0 values, so the article itself
 * reports no file, URL or download state.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.room.Entity;

import com.sollario.reader_sdk.component.object.content.IContent;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Room keys the table on articleGuid, which is the same value getId returns, so an article's id
 * and its row key always agree.
 */
@Entity(primaryKeys = "articleGuid")
public class TemplateArticle extends TemplateArticleStub implements IContent {

    private String byline;
    private String headline;
    private String uniqueId;
    private String shareLink;
    private String dateCreated;
    private String description;
    private String subHeadline;
    private String shortHeadline;
    private String articleTemplate;
    private String textDescription;
    private String descriptionNoScript;
    /**
     * A null list and an empty list behave differently: getLeadAsset and addContent skip a null
     * incoming list, while addContent replaces a null list of this article with a new list when
     * merging.
     */
    private List<TemplateImage> images;
    private List<TemplateVideo> videos;
    private String editionGuid;
    private String sectionColour;
    private int orderInSection;
    private String label;
    private String publishDatetime;
    private String author;

    /**
     * Sent through the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean dropcapsDisabled;

    /**
     * Android uses this when unparcelling, and it rebuilds each article through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<TemplateArticle> CREATOR = new Parcelable.Creator<TemplateArticle>() {
        public TemplateArticle createFromParcel(Parcel source) {
            return new TemplateArticle(source);
        }

        public TemplateArticle[] newArray(int size) {
            return new TemplateArticle[size];
        }
    };

    public TemplateArticle() {
        super();
    }

    /**
     * The superclass reads its fields first, then this class's fields in writeToParcel's order.
     */
    public TemplateArticle(Parcel in) {
        super(in);
        byline = in.readString();
        headline = in.readString();
        uniqueId = in.readString();
        shareLink = in.readString();
        dateCreated = in.readString();
        description = in.readString();
        subHeadline = in.readString();
        shortHeadline = in.readString();
        articleTemplate = in.readString();
        textDescription = in.readString();
        descriptionNoScript = in.readString();
        // readArrayList needs a class loader that can find the element type, and the list comes
        // back as a new ArrayList. A list written as null by writeList is read back as null.
        images = in.readArrayList(TemplateImage.class.getClassLoader());
        videos = in.readArrayList(TemplateVideo.class.getClassLoader());
        editionGuid = in.readString();
        sectionColour = in.readString();
        orderInSection = in.readInt();
        label = in.readString();
        publishDatetime = in.readString();
        author = in.readString();
        dropcapsDisabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first because the Parcel constructor calls super(in) first. Every
        // field below must keep the same position as its read there, or each later read gets the
        // wrong value.
        super.writeToParcel(dest, flags);
        dest.writeString(byline);
        dest.writeString(headline);
        dest.writeString(uniqueId);
        dest.writeString(shareLink);
        dest.writeString(dateCreated);
        dest.writeString(description);
        dest.writeString(subHeadline);
        dest.writeString(shortHeadline);
        dest.writeString(articleTemplate);
        dest.writeString(textDescription);
        dest.writeString(descriptionNoScript);
        // writeList writes each element through Parcel.writeValue, together with its type.
        dest.writeList(images);
        dest.writeList(videos);
        dest.writeString(editionGuid);
        dest.writeString(sectionColour);
        dest.writeInt(orderInSection);
        dest.writeString(label);
        dest.writeString(publishDatetime);
        dest.writeString(author);
        dest.writeByte((byte) (dropcapsDisabled ? 1 : 0));
    }

    /**
     * Chooses the representative media item in priority order: the first image flagged as lead,
     * else the first video flagged as lead, else the first image, else the first video, else null.
     * For example, images [A, B(lead)] and videos [V(lead)] give B. Images [A] and videos
     * [V(lead)] give V, because flagged videos outrank unflagged images.
     */
    public IContent getLeadAsset() {
        IContent leadAsset = null;

        //If we have images, lets find the first flagged as lead
        if (images != null) {
            leadAsset = images.stream().filter(item -> item.isLeadAsset()).findFirst().orElse(null);
        }

        //If null then repeat for videos
        if (leadAsset == null && videos != null) {
            leadAsset = videos.stream().filter(item -> item.isLeadAsset()).findFirst().orElse(null);
        }

        //If still null then get first image regardless
        if (leadAsset == null && images != null) {
            // Reached only when neither list has a flagged item; an empty list yields null here
            // and falls through to the video step.
            leadAsset = (IContent) images.stream().findFirst().orElse(null);
        }

        //If still null then repeat for videos regardless
        if (leadAsset == null && videos != null) {
            leadAsset = (IContent) videos.stream().findFirst().orElse(null);
        }

        return leadAsset;
    }

    public String getByline() {
        return byline;
    }

    public void setByline(String byline) {
        this.byline = byline;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubHeadline() {
        return subHeadline;
    }

    public void setSubHeadline(String subHeadline) {
        this.subHeadline = subHeadline;
    }

    public String getShortHeadline() {
        return shortHeadline;
    }

    public void setShortHeadline(String shortHeadline) {
        this.shortHeadline = shortHeadline;
    }

    public String getArticleTemplate() {
        return articleTemplate;
    }

    public void setArticleTemplate(String articleTemplate) {
        this.articleTemplate = articleTemplate;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
    }

    public String getDescriptionNoScript() {
        return descriptionNoScript;
    }

    public void setDescriptionNoScript(String descriptionNoScript) {
        this.descriptionNoScript = descriptionNoScript;
    }

    public List<TemplateImage> getImages() {
        return images;
    }

    public void setImages(List<TemplateImage> images) {
        this.images = images;
    }

    public List<TemplateVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<TemplateVideo> videos) {
        this.videos = videos;
    }

    public String getEditionGuid() {
        return editionGuid;
    }

    public void setEditionGuid(String editionGuid) {
        this.editionGuid = editionGuid;
    }

    public String getSectionColour() {
        return sectionColour;
    }

    public void setSectionColour(String sectionColour) {
        this.sectionColour = sectionColour;
    }

    public int getOrderInSection() {
        return orderInSection;
    }

    public void setOrderInSection(int orderInSection) {
        this.orderInSection = orderInSection;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPublishDatetime() {
        return publishDatetime;
    }

    public void setPublishDatetime(String publishdatetime) {
        this.publishDatetime = publishdatetime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isDropcapsDisabled() {
        return dropcapsDisabled;
    }

    public void setDropcapsDisabled(boolean dropcapsDisabled) {
        this.dropcapsDisabled = dropcapsDisabled;
    }

    /**
     * Identity comes from the stub's article guid rather than from uniqueId.
     */
    @Override
    public String getId() {
        return getArticleGuid();
    }

    /**
     * This and the following IContent members up to getDisplayName return constant null, false or
     * 0, so callers cannot use them to locate, download or decrypt the article.
     */
    @Override
    public String getFullPath() {
        return null;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public String getContentDir() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public boolean isDownloaded() {
        return false;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public String getParentId() {
        return null;
    }

    @Override
    public boolean isBookmarked() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    /**
     * Merges another TemplateArticle's media into this one. It returns true if any existing item
     * reported a change or any new item was appended. A non-TemplateArticle or null argument
     * changes nothing and returns false. Each incoming image is compared with every existing image
     * by full URL and by small URL, and each match calls the existing image's addContent. An
     * incoming image with no match is appended after the loop. For example, existing [img(a.jpg)]
     * and incoming [img(a.jpg), img(b.jpg)] merge the first into the existing item, append the
     * second and return true.
     */
    @Override
    public boolean addContent(IContent contentItem) {
        boolean changed = false;

        //Check instance
        if (contentItem instanceof TemplateArticle) {
            final TemplateArticle newItem = (TemplateArticle) contentItem;

            //Check images not null
            if (newItem.images != null) {
                final List<TemplateImage> newList = new ArrayList<>();

                //If existing images null, set as new list
                if (images == null) {
                    // When this article had no images, every incoming image is queued as new, and
                    // the addAll below then sets changed to true if at least one was queued.
                    images = new ArrayList<>();
                    newList.addAll(newItem.getImages());
                    changed = false;
                } else {
                    changed = false;
                    boolean hasMatch = false;
                    boolean addedMatch;
                    //Loop over images
                    for (final TemplateImage newImage : newItem.images) {
                        hasMatch = false;
                        addedMatch = false;

                        //Loop over existing images
                        for (final TemplateImage existingImage : images) {
                            // An empty or null key on the existing image never matches, so images
                            // without that URL are not merged by that key.
                            if (!TextUtils.isEmpty(existingImage.getImage()) && existingImage.getImage().equals(newImage.getImage())) {
                                hasMatch = true;

                                if (existingImage.addContent(newImage)) {
                                    addedMatch = true;
                                }
                            }

                            if (!TextUtils.isEmpty(existingImage.getImageSmall()) && existingImage.getImageSmall().equals(newImage.getImageSmall())) {
                                hasMatch = true;

                                if (existingImage.addContent(newImage)) {
                                    addedMatch = true;
                                }
                            }
                        }

                        // Unmatched images are collected and added only after both loops, because
                        // adding to images inside the inner for-each would throw
                        // ConcurrentModificationException.
                        if (!hasMatch) {
                            newList.add(newImage);
                        }

                        if (addedMatch && !changed) {
                            changed = true;
                        }
                    }
                }

                //Add all non matching items
                if (images.addAll(newList) && !changed) {
                    changed = true;
                }
            }

            //Check videos not null
            if (newItem.videos != null) {
                final List<TemplateVideo> newVideoList = new ArrayList<>();

                //If existing videos null, set as new list
                if (videos == null) {
                    // Same rule as for images: with no existing videos, every incoming video is
                    // queued, and a non-empty queue makes the merge report a change.
                    videos = new ArrayList<>();
                    newVideoList.addAll(newItem.getVideos());
                } else {
                    boolean hasMatch = false;
                    boolean addedMatch;

                    //Loop over videos
                    for (final TemplateVideo newVideo : newItem.videos) {
                        hasMatch = false;
                        addedMatch = false;

                        //Loop over existing videos
                        for (final TemplateVideo existingVideo : videos) {
                            // Videos match on the preview image URL or on its small variant, with
                            // the same empty-key rule as images.
                            if (!TextUtils.isEmpty(existingVideo.getVideoImageUrl()) && existingVideo.getVideoImageUrl().equals(newVideo.getVideoImageUrl())) {
                                hasMatch = true;

                                if (existingVideo.addContent(newVideo)) {
                                    addedMatch = true;
                                }
                            }

                            if (!TextUtils.isEmpty(existingVideo.getVideoImageUrlSmall()) && existingVideo.getVideoImageUrlSmall().equals(newVideo.getVideoImageUrlSmall())) {

                                hasMatch = true;
                                if (existingVideo.addContent(newVideo)) {
                                    addedMatch = true;
                                }
                            }
                        }

                        if (!hasMatch) {
                            newVideoList.add(newVideo);
                        }

                        if (addedMatch && !changed) {
                            changed = true;
                        }
                    }
                }

                //Add all non matching items
                if (videos.addAll(newVideoList) && !changed) {
                    changed = true;
                }
            }
        }

        return changed;
    }

    @Override
    public boolean isFromCache() {
        return false;
    }

    @Override
    public String getPageType() {
        return null;
    }

    @Override
    public boolean isFromZip() {
        return false;
    }


    /**
     * Estimates size as the byte length of the Java serialization of this whole object graph. If
     * serialization throws, for example because a referenced object is not Serializable, the stack
     * trace is printed and 0 is returned.
     */
    @Override
    public int getSizeOfContent() {
        int articleSize = 0;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);
            articleSize = byteArrayOutputStream.toByteArray().length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return articleSize;
    }

}

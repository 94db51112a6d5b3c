/*
 * Article image kept as SimpleContent, with a full and a small image URL, a caption, a lead-asset
 * flag and crops. getUrl returns the full image URL. addContent merges a second TemplateImage into
 * this one by filling only the blank fields.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.text.TextUtils;

import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.SimpleContent;

/**
 * An image of an article, in its full and small sizes, with its crops.
 */
public class TemplateImage extends SimpleContent {
    private String image;
    private String imageSmall;
    private String caption;
    private boolean leadAsset;
    private TemplateImageCrops crops;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isLeadAsset() {
        return leadAsset;
    }

    public void setLeadAsset(boolean leadAsset) {
        this.leadAsset = leadAsset;
    }

    public TemplateImageCrops getCrops() {
        return crops;
    }

    public void setCrops(TemplateImageCrops crops) {
        this.crops = crops;
    }

    @Override
    public String getUrl() {
        // Returns the image field rather than the URL given to setUrl, while the inherited getKey
        // still returns that setUrl value.
        return image;
    }

    /** Fills what this image lacks from the other; true when anything changed. */
    @Override
    public boolean addContent(IContent content) {
        boolean changed = false;
        // Anything other than a different TemplateImage, including null and this same object,
        // leaves the image unchanged and returns false.
        if (content instanceof TemplateImage && content != this) {
            TemplateImage other = (TemplateImage) content;
            // A string is copied only when this one is null or empty and the other's is not, so
            // values already set are kept. For example, a null image beside the other's set image
            // takes the other's value and marks a change.
            if (TextUtils.isEmpty(image) && !TextUtils.isEmpty(other.image)) { image = other.image; changed = true; }
            if (TextUtils.isEmpty(imageSmall) && !TextUtils.isEmpty(other.imageSmall)) { imageSmall = other.imageSmall; changed = true; }
            if (TextUtils.isEmpty(caption) && !TextUtils.isEmpty(other.caption)) { caption = other.caption; changed = true; }
            // The lead-asset flag can only be raised, so true here stays true even when the
            // other's flag is false.
            if (!leadAsset && other.leadAsset) { leadAsset = true; changed = true; }
            if (other.crops != null) {
                // With no crops of its own, the image takes the other's crops object itself.
                // Otherwise the two crops merge field by field, and this counts as a change only
                // if something was filled.
                if (crops == null) { crops = other.crops; changed = true; } else if (crops.addContent(other.crops)) changed = true;
            }
        }
        return changed;
    }
}

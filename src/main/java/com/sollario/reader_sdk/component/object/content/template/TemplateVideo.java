/*
 * Article video kept as SimpleContent, with the video URL, a full and a small still-image URL, and
 * a lead-asset flag. getUrl returns the video URL. addContent merges another TemplateVideo in by
 * filling only the blank fields.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.text.TextUtils;

import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.SimpleContent;

/**
 * A video of an article, shown by its still image.
 */
public class TemplateVideo extends SimpleContent {
    private String videoUrl;
    private String videoImageUrl;
    private String videoImageUrlSmall;
    private boolean leadAsset;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public void setVideoImageUrl(String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    public String getVideoImageUrlSmall() {
        return videoImageUrlSmall;
    }

    public void setVideoImageUrlSmall(String videoImageUrlSmall) {
        this.videoImageUrlSmall = videoImageUrlSmall;
    }

    public boolean isLeadAsset() {
        return leadAsset;
    }

    public void setLeadAsset(boolean leadAsset) {
        this.leadAsset = leadAsset;
    }

    @Override
    public String getUrl() {
        // Returns videoUrl rather than the URL given to setUrl, while the inherited getKey still
        // returns that setUrl value.
        return videoUrl;
    }

    @Override
    public boolean addContent(IContent content) {
        boolean changed = false;
        // Anything that is not a different TemplateVideo, including null and this same object,
        // makes no change and returns false.
        if (content instanceof TemplateVideo && content != this) {
            TemplateVideo other = (TemplateVideo) content;
            // Each string is copied only when this one is null or empty and the other's is not.
            // For example, an empty videoUrl takes the other's value, while two set values keep
            // this one's.
            if (TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(other.videoUrl)) { videoUrl = other.videoUrl; changed = true; }
            if (TextUtils.isEmpty(videoImageUrl) && !TextUtils.isEmpty(other.videoImageUrl)) { videoImageUrl = other.videoImageUrl; changed = true; }
            if (TextUtils.isEmpty(videoImageUrlSmall) && !TextUtils.isEmpty(other.videoImageUrlSmall)) { videoImageUrlSmall = other.videoImageUrlSmall; changed = true; }
            // The lead-asset flag only moves from false to true, never back.
            if (!leadAsset && other.leadAsset) { leadAsset = true; changed = true; }
        }
        return changed;
    }
}

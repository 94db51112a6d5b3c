/*
 * Holds an article's body with its headline, image url and share link, on top of what
 * SimpleContent carries. It has only getters and setters and never parses the body, so each field
 * holds only what its builder set.
 */
package com.sollario.reader_sdk.component.object.content;

/**
 * An article's HTML with the headline, image and share link read from it.
 */
public class PopupContentObject extends SimpleContent {
    private String mBody;
    private String mShareLink;
    private String mHeadline;
    private String mImageUrl;

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getShareLink() {
        return mShareLink;
    }

    public void setShareLink(String shareLink) {
        mShareLink = shareLink;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }
}

package com.sollario.reader_sdk.component.images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.content.ContentOptions;

/**
 * How one image loads: the images shown meanwhile or instead, by resource, drawable or url, their
 * scale types, and the request's priority and caching.
 */
public class ImageOptions extends ContentOptions {
    /**
     * Left 0 by default, unlike fallback and error, which default to the cover placeholder.
     */
    public int placeholderResource;
    public int fallbackResource = R.drawable.cover_placeholder;
    public int errorResource = R.drawable.cover_placeholder;
    public Drawable placeholder;
    public Drawable fallback;
    public Drawable error;
    public String placeholderUrl;
    public String fallbackUrl;
    public String errorUrl;
    public ImageView.ScaleType placeholderScaleType;
    public ImageView.ScaleType errorScaleType;
    public ImageView.ScaleType mFallbackScaleType;
    public ImageView.ScaleType loadedScaleType;
    /**
     * Glide's priority for the request, NORMAL unless set.
     */
    public Priority mPriority = Priority.NORMAL;
    public boolean useMemCache = true;
    public boolean checkForDownloaded;
    public boolean isEncrypted;
}

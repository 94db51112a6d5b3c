package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One article page. accessLevel is "metered" or "free"; the gallery images open on app://gallery.
 */
public class WebViewPage implements Serializable {
    @SerializedName("htmlContent")
    @Expose
    public String htmlContent;

    @SerializedName("accessLevel")
    @Expose
    public String accessLevel;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("shareLink")
    @Expose
    public String shareLink;

    /**
     * An ArrayList of Serializable images, so launchGallery can pass the list as one Intent extra.
     */
    @SerializedName("galleryItems")
    @Expose
    public ArrayList<Image> galleryItems;
}

package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One gallery image: its URL, an HTML caption and its size.
 */
public class Image implements Serializable {
    @SerializedName("image")
    @Expose
    public String image;

    /**
     * HTML markup, so it must be rendered, not shown as plain text.
     */
    @SerializedName("imageCaption")
    @Expose
    public String imageCaption;

    @SerializedName("properties")
    @Expose
    public Properties properties;
}

/*
 * Gson model that holds one FontStyle per article text part, each read from the JSON key in its
 * annotation; a key missing from the JSON leaves its field null.
 */
package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The font of each part of an article.
 */
public class ContentFontStyles implements Serializable {
    /**
     * The JSON keys are all lowercase, such as "subheadline" and "imagecaption", and must match
     * exactly.
     */
    @SerializedName("headline")
    @Expose
    public FontStyle headline;

    @SerializedName("body")
    @Expose
    public FontStyle body;

    @SerializedName("author")
    @Expose
    public FontStyle author;

    @SerializedName("authoremail")
    @Expose
    public FontStyle authoremail;

    @SerializedName("subheadline")
    @Expose
    public FontStyle subheadline;

    @SerializedName("imagecaption")
    @Expose
    public FontStyle imagecaption;

    @SerializedName("category")
    @Expose
    public FontStyle category;

    @SerializedName("timestamp")
    @Expose
    public FontStyle timestamp;
}

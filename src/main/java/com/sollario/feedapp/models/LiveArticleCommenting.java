/*
 * Holds commenting settings read from JSON: a type, a URL and explanatory text, all kept as
 * strings.
 */
package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveArticleCommenting implements Serializable {
    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("url")
    @Expose
    public String url;

    @SerializedName("explanatoryText")
    @Expose
    public String explanatoryText;
}

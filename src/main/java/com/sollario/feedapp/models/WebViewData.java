/*
 * Top-level payload for a web view: a content type, a list of pages, the shared WebViewProperties,
 * and extra query parameters, each filled from its JSON key.
 */
package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class WebViewData implements Serializable
{
    /**
     * A fixed key string kept as a constant on the model.
     */
    public static final String tag = "webViewData";

    @SerializedName("contentType")
    @Expose
    public String contentType;

    @SerializedName("webViewPages")
    @Expose
    public ArrayList<WebViewPage> webViewPages;

    @SerializedName("webViewProperties")
    @Expose
    public WebViewProperties webViewProperties;

    /**
     * A string-to-string map; it stays null when the JSON has no "externalQueryParam" object.
     */
    @SerializedName("externalQueryParam")
    @Expose
    public HashMap<String, String> externalQueryParam;
}

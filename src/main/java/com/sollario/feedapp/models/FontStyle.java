package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A font name such as "OpenSans-Bold" and its colour as "r,g,b".
 */
public class FontStyle implements Serializable {
    @SerializedName("name")
    @Expose
    public String name;

    /**
     * Null when the JSON has no "color" key.
     */
    @SerializedName("color")
    @Expose
    public String color;
}

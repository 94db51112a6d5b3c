/*
 * Holds media properties: type, MIME type, width and height with their unit strings, and a length.
 * Two constructors fill either the dimensions alone or every field.
 */
package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Properties implements Serializable {
    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("mime")
    @Expose
    public String mime;

    @SerializedName("width")
    @Expose
    public float width;

    @SerializedName("height")
    @Expose
    public float height;

    @SerializedName("hunits")
    @Expose
    public String hunits;

    @SerializedName("wunits")
    @Expose
    public String wunits;

    @SerializedName("length")
    @Expose
    public int length;

    /**
     * Sets only the dimensions. type, mime and both unit strings stay null and length stays 0.
     */
    public Properties(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Takes mime before type, which is the reverse of the field order, so callers must pass
     * arguments in this parameter order.
     */
    public Properties(String mime, String type, float width, float height, String hunits, String wunits,
                      int length) {
        this.mime = mime;
        this.type = type;
        this.width = width;
        this.height = height;
        this.hunits = hunits;
        this.wunits = wunits;
        this.length = length;
    }
}

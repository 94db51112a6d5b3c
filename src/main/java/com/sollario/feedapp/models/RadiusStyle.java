/*
 * Holds the four corner radii of a rounded shape, read from JSON. isZero tells a shape with no
 * rounding at all apart from one with any corner rounded.
 */
package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RadiusStyle implements Serializable {

    @SerializedName("topLeft")
    @Expose
    public float topLeft;

    @SerializedName("topRight")
    @Expose
    public float topRight;

    @SerializedName("bottomLeft")
    @Expose
    public float bottomLeft;

    @SerializedName("bottomRight")
    @Expose
    public float bottomRight;

    /**
     * Uses exact float comparison, so 0.001 on any corner counts as rounded. Corners missing from
     * the JSON stay 0, so a style with no keys counts as zero.
     */
    public boolean isZero() {
        return topLeft == 0 && topRight == 0 && bottomLeft == 0 && bottomRight == 0;
    }
}

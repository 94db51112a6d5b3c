/*
 * A width and height pair; getShortestSide returns the smaller one, so 1080 by 1920 gives 1080.
 */
package com.sollario.feedapp.models;

/**
 * A width and height, in pixels.
 */
public class Size {
    public float width;
    public float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getShortestSide() {
        return Math.min(width, height);
    }
}

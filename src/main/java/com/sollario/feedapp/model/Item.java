package com.sollario.feedapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One puzzle: the URL of its zip and its id.
 */
public class Item implements Serializable {
    @SerializedName("url")
    private String url;
    /**
     * Gson fills both fields from JSON; a missing key leaves its field null.
     */
    @SerializedName("puzzleid")
    private String puzzleid;

    public String getUrl() {
        return url;
    }

    public String getPuzzleid() {
        return puzzleid;
    }
}

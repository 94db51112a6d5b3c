package com.sollario.feedapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The puzzles shown in the puzzle viewer, one page each.
 */
public class Puzzle implements Serializable {
    /**
     * Null when the JSON has no "items" key.
     */
    @SerializedName("items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}

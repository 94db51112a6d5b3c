/*
 * Holds the display settings for one puzzle screen and the puzzle itself, as read from JSON by
 * Gson: bar and icon colors, palette and font names, a position, and corner radius styles for
 * header and footer. Plain getters and setters expose each field, and the class implements
 * Serializable.
 */
package com.sollario.feedapp.model;

import com.google.gson.annotations.SerializedName;
import com.sollario.feedapp.models.RadiusStyle;

import java.io.Serializable;

public class PuzzleModel implements Serializable {
    /**
     * Gson takes JSON keys from these field annotations because it reads and writes fields
     * directly. The same annotations on the accessors below do not affect Gson's mapping.
     */
    @SerializedName("toolbarColor")
    private String toolbarColor;
    @SerializedName("toolbarIconColor")
    private String toolbarIconColor;
    @SerializedName("bottombarColor")
    private String bottombarColor;
    @SerializedName("bottombarIconColor")
    private String bottombarIconColor;
    @SerializedName("paletteName")
    private String paletteName;
    @SerializedName("fontName")
    private String fontName;
    @SerializedName("puzzle")
    private Puzzle puzzle;
    /**
     * A primitive, so it reads 0 when the key is absent from the JSON, while the object fields
     * stay null.
     */
    @SerializedName("position")
    private int position;
    /**
     * The two radius keys differ in form, headerCornerRadius against footerCornerRadiusStyle, and
     * each matches its own field name.
     */
    @SerializedName("headerCornerRadius")
    private RadiusStyle headerCornerRadius;
    @SerializedName("footerCornerRadiusStyle")
    private RadiusStyle footerCornerRadiusStyle;

    @SerializedName("puzzle")
    public Puzzle getPuzzle() {
        return puzzle;
    }

    @SerializedName("paletteName")
    public String getPaletteName() {
        return paletteName;
    }

    @SerializedName("puzzle")
    public void setPuzzle(Puzzle puzzle) {
        this.puzzle = puzzle;
    }

    @SerializedName("position")
    public int getPosition() {
        return position;
    }

    @SerializedName("position")
    public void setPosition(int position) {
        this.position = position;
    }

    @SerializedName("toolbarColor")
    public void setToolbarColor(String private_toolbarColor) {
        this.toolbarColor = private_toolbarColor;
    }

    @SerializedName("toolbarColor")
    public String getToolbarColor() {
        return toolbarColor;
    }

    @SerializedName("toolbarIconColor")
    public void setToolbarIconColor(String private_toolbarIconColor) {
        this.toolbarIconColor = private_toolbarIconColor;
    }

    @SerializedName("toolbarIconColor")
    public String getToolbarIconColor() {
        return toolbarIconColor;
    }

    /**
     * The font name accessors carry no annotation; the key still comes from the field's fontName
     * annotation.
     */
    public void setFontName(String private_fontName) {
        this.fontName = private_fontName;
    }

    public String getFontName() {
        return fontName;
    }

    @SerializedName("bottombarColor")
    public String getBottombarColor() {
        return bottombarColor;
    }

    @SerializedName("bottombarIconColor")
    public String getBottombarIconColor() {
        return bottombarIconColor;
    }

    @SerializedName("bottombarColor")
    public void setBottombarColor(String bottombarColor) {
        this.bottombarColor = bottombarColor;
    }

    @SerializedName("bottombarIconColor")
    public void setBottombarIconColor(String bottombarIconColor) {
        this.bottombarIconColor = bottombarIconColor;
    }

    /**
     * The radius accessors are unannotated too, so their JSON keys also come from the fields
     * above.
     */
    public RadiusStyle getHeaderCornerRadius() {
        return headerCornerRadius;
    }

    public void setHeaderCornerRadius(RadiusStyle headerCornerRadius) {
        this.headerCornerRadius = headerCornerRadius;
    }

    public RadiusStyle getFooterCornerRadiusStyle() {
        return footerCornerRadiusStyle;
    }

    public void setFooterCornerRadiusStyle(RadiusStyle footerCornerRadiusStyle) {
        this.footerCornerRadiusStyle = footerCornerRadiusStyle;
    }
}

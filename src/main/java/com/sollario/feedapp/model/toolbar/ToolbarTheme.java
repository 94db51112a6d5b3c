/*
 * Holds toolbar, bottom bar and text styling read from JSON, with each field tied to its JSON key
 * by SerializedName. Every value, colours included, is kept as a raw string, so any parsing
 * happens wherever the values are used. A key absent from the JSON leaves its field null. Unlike
 * the other models here, the class does not implement Serializable.
 */
package com.sollario.feedapp.model.toolbar;

import com.google.gson.annotations.SerializedName;

public class ToolbarTheme {

    /**
     * Colours for the bottom bar background and its icons.
     */
    @SerializedName("bottombarColor")
    String bottombarColor;
    @SerializedName("bottombarIconColor")
    String bottombarIconColor;
    /**
     * Colours for the top toolbar background and its icons.
     */
    @SerializedName("toolbarColor")
    String toolbarColor;
    @SerializedName("toolbarIconColor")
    String toolbarIconColor;
    /**
     * General text and background colours, kept separate from the toolbar and bottom bar colours.
     */
    @SerializedName("forecolor")
    String forecolor;
    /**
     * Font given by name only; this class does not resolve it to a typeface.
     */
    @SerializedName("fontName")
    String fontName;
    @SerializedName("backcolor")
    String backcolor;

    public String getBackcolor() {
        return backcolor;
    }

    public void setBackcolor(String backcolor) {
        this.backcolor = backcolor;
    }

    public String getForecolor() {
        return forecolor;
    }

    public void setForecolor(String forecolor) {
        this.forecolor = forecolor;
    }

    public String getToolbarColor() {
        return toolbarColor;
    }

    public void setToolbarColor(String toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public String getToolbarIconColor() {
        return toolbarIconColor;
    }

    public void setToolbarIconColor(String toolbarIconColor) {
        this.toolbarIconColor = toolbarIconColor;
    }

    public String getBottombarColor() {
        return bottombarColor;
    }

    public void setBottombarColor(String bottombarColor) {
        this.bottombarColor = bottombarColor;
    }

    public String getBottombarIconColor() {
        return bottombarIconColor;
    }

    public void setBottombarIconColor(String bottombarIconColor) {
        this.bottombarIconColor = bottombarIconColor;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}

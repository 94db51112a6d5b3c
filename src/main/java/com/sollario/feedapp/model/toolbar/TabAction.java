package com.sollario.feedapp.model.toolbar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One toolbar button of a header, as Dart describes it in JSON: its tab name (the key of its
 * icons), type (what a tap does), value (its text) and icon colour.
 */
public class TabAction implements Serializable {

    /**
     * Gson sets these fields directly, not through the setters, and leaves a field null when its
     * key is missing.
     */
    @SerializedName("tabname")
    String tabname;
    @SerializedName("type")
    String type;
    @SerializedName("value")
    String value;
    @SerializedName("iconColor")
    String iconColor;

    public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }
}

/*
 * A mutable record for one toolbar item: type, value, labels, icon, name and icon colour, all
 * plain public strings.
 */
package com.sollario.feedapp.models.toolbar;

public class ToolbarItemModel {
    public String type;
    public String value;
    public String label;
    public String icon;
    public String toolbarText;
    public String name;
    public String iconColor;
}

/*
 * Describes a toolbar with separate item lists for the left, middle and right slots, plus colours,
 * a logo and two integer heights; none of the fields carry serialization annotations.
 */
package com.sollario.feedapp.models.toolbar;

import java.util.List;

public class ToolbarModel {
    public List<ToolbarItemModel> leftItems;
    public List<ToolbarItemModel> middleItems;
    public List<ToolbarItemModel> rightItems;
    public String backgroundColor;
    public String buttonColor;
    public String logo;
    public int naturalHeight;
    public int homeHeight;
}

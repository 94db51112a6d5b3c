/*
 * Builds the default toolbar action lists for two screens: a reader view and a pop-over. Each list
 * is a new ToolbarHeader whose actions are TabAction objects, with tab name, type and value all
 * set to the same string. The reader list adds a page-display action first, but only on tablets,
 * and chooses it from the current orientation. Gson fills the actions list from the "actions" key
 * when a header is deserialized instead of built here.
 */
package com.sollario.feedapp.model.toolbar;

import android.content.Context;
import android.content.res.Configuration;

import com.google.gson.annotations.SerializedName;
import com.sollario.feedapp.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolbarHeader implements Serializable {

    /**
     * Stays null until set by Gson or setActions; the getter returns it without a null check.
     */
    @SerializedName("actions")
    List<TabAction> actions;

    public List<TabAction> getActions() {
        return actions;
    }

    public void setActions(List<TabAction> actions) {
        this.actions = actions;
    }

    /**
     * Returns a new header and leaves this instance unchanged. On a tablet in portrait it returns
     * FitWidth, Share, Bookmark, Print, so four actions. On a phone it returns three: Share,
     * Bookmark, Print.
     */
    public ToolbarHeader getDefaultReaderHeader(Context context) {
        ToolbarHeader header = null;
        List<TabAction> tabActions = new ArrayList<>();

        if (Utils.isTablet(context)) {
            TabAction pageDisplay = new TabAction();
            String value;
            // Any orientation other than portrait, landscape included, selects DoublePage.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                value = "FitWidth";
            } else {
                value = "DoublePage";
            }
            pageDisplay.setTabname(value);
            pageDisplay.setType(value);
            pageDisplay.setValue(value);
            tabActions.add(pageDisplay);
        }

        // These actions are added after the optional page-display entry, so on tablets their
        // positions shift by one.
        TabAction share = new TabAction();
        share.setTabname("Share");
        share.setType("Share");
        share.setValue("Share");
        tabActions.add(share);

        TabAction bookmark = new TabAction();
        bookmark.setTabname("Bookmark");
        bookmark.setType("Bookmark");
        bookmark.setValue("Bookmark");
        tabActions.add(bookmark);

        TabAction print = new TabAction();
        print.setTabname("Print");
        print.setType("Print");
        print.setValue("Print");
        tabActions.add(print);

        header = new ToolbarHeader();
        header.setActions(tabActions);

        return header;
    }

    /**
     * Same shape as the reader header, but the first action is always TextSize, with no tablet or
     * orientation branch, so the list always holds four actions.
     */
    public ToolbarHeader getDefaultPopOverHeader(Context context) {
        ToolbarHeader header = null;
        List<TabAction> tabActions = new ArrayList<>();

        TabAction pageDisplay = new TabAction();
        pageDisplay.setTabname("TextSize");
        pageDisplay.setType("TextSize");
        pageDisplay.setValue("TextSize");
        tabActions.add(pageDisplay);

        TabAction share = new TabAction();
        share.setTabname("Share");
        share.setType("Share");
        share.setValue("Share");
        tabActions.add(share);

        TabAction bookmark = new TabAction();
        bookmark.setTabname("Bookmark");
        bookmark.setType("Bookmark");
        bookmark.setValue("Bookmark");
        tabActions.add(bookmark);

        TabAction print = new TabAction();
        print.setTabname("Print");
        print.setType("Print");
        print.setValue("Print");
        tabActions.add(print);

        header = new ToolbarHeader();
        header.setActions(tabActions);

        return header;
    }

}

// Stand-in for the Chartbeat Android SDK (not served). Its server is not rebuilt: the tracker keeps
// its state (account, site, user, sections, authors) and the views it tracked, in order.
package com.chartbeat.androidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {
    public static String accountId;
    public static String domain;
    public static String userType;
    public static String sections;
    public static String authors;
    /** The views tracked since setup, each with the state it was tracked in. */
    public static final List<View> views = new ArrayList<>();

    public static final class View {
        public final String viewId;
        public final String title;
        public final String userType;
        public final String sections;
        public final String authors;
        public boolean interacted;

        View(String viewId, String title) {
            this.viewId = viewId;
            this.title = title;
            this.userType = Tracker.userType;
            this.sections = Tracker.sections;
            this.authors = Tracker.authors;
        }
    }

    public static void setupTracker(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
        Tracker.domain = domain;
        views.clear();
    }

    public static void trackView(Context context, String viewId, String title) {
        views.add(new View(viewId, title));
    }

    public static void userInteracted() {
        if (!views.isEmpty()) {
            views.get(views.size() - 1).interacted = true;
        }
    }

    public static void setSections(String sections) {
        Tracker.sections = sections;
    }

    public static void setAuthors(String authors) {
        Tracker.authors = authors;
    }

    public static void setUserAnonymous() {
        userType = "anonymous";
    }

    public static void setUserPaid() {
        userType = "paid";
    }

    public static void setUserLoggedIn() {
        userType = "loggedIn";
    }
}

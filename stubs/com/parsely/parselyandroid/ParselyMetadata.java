// Stand-in for the Parse.ly Android SDK (not served): the metadata of a tracked page.
package com.parsely.parselyandroid;

import java.util.ArrayList;
import java.util.Calendar;

public class ParselyMetadata {
    public final ArrayList<String> authors;
    public final String link;
    public final String section;
    public final ArrayList<String> tags;
    public final String thumbUrl;
    public final String title;
    public final Calendar pubDate;

    public ParselyMetadata(ArrayList<String> authors, String link, String section, ArrayList<String> tags,
                           String thumbUrl, String title, Calendar pubDate) {
        this.authors = authors;
        this.link = link;
        this.section = section;
        this.tags = tags;
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.pubDate = pubDate;
    }
}

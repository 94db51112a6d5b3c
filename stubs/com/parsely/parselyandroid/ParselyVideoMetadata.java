// Stand-in for the Parse.ly Android SDK (not served): the metadata of a tracked video.
package com.parsely.parselyandroid;

import java.util.ArrayList;
import java.util.Calendar;

public final class ParselyVideoMetadata extends ParselyMetadata {
    public final int durationSeconds;

    public ParselyVideoMetadata(ArrayList<String> authors, String videoId, String section, ArrayList<String> tags,
                                String thumbUrl, String title, Calendar pubDate, int durationSeconds) {
        super(authors, videoId, section, tags, thumbUrl, title, pubDate);
        this.durationSeconds = durationSeconds;
    }
}

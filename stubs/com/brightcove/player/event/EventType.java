// Stand-in for the Brightcove player SDK (not served): the names of the events a video view emits.
package com.brightcove.player.event;

public final class EventType {
    public static final String PLAY = "play";
    public static final String PROGRESS = "progress";
    public static final String COMPLETED = "completed";
}

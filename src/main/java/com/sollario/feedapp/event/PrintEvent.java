package com.sollario.feedapp.event;

/**
 * Posted on the EventBus to print the puzzle page at position.
 */
public class PrintEvent {
    /**
     * Final, so a posted event keeps its position.
     */
    private final int position;

    public PrintEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

package com.sollario.feedapp;

/**
 * Told when a reader page event happens, e.g. that the metered page limit has been reached.
 */
public interface PageEventListener {
    /**
     * Called with no arguments, so the event carries no page or count.
     */
    void onEvent();
}

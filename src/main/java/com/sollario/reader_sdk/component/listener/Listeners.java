package com.sollario.reader_sdk.component.listener;

/**
 * Small callbacks of the reader.
 */
public class Listeners {

    /**
     * A single callback with one result and no failure path.
     */
    public interface SimpleResult<T> {
        void result(T result);
    }
}

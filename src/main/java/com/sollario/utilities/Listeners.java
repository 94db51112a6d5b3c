package com.sollario.utilities;

/** Generic callbacks shared by the libraries. */
public class Listeners {

    /**
     * Callback pair for an operation that ends by calling either complete() or failed().
     */
    public interface CompleteFailedListener {
        void complete();

        void failed();
    }
}

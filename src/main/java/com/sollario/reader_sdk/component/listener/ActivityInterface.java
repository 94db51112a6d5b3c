package com.sollario.reader_sdk.component.listener;

/**
 * A fragment that its host activity can call back through.
 */
public interface ActivityInterface {
    /**
     * The host hands the fragment its FragmentInterface here.
     */
    void setFragmentInterface(FragmentInterface fragmentInterface);
}

package com.sollario.reader_sdk.component.listener;

/**
 * What a fragment's host gives the fragment to call.
 */
public interface FragmentInterface {
}

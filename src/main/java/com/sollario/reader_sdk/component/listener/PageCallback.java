package com.sollario.reader_sdk.component.listener;

/**
 * What a page of the reader calls back on its reader.
 */
public interface PageCallback {
}

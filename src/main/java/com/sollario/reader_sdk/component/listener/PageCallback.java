package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.PageGroup;

/**
 * What a page of the reader calls back on its reader.
 */
public interface PageCallback {

    /** The reader's page group with that id, or null. */
    PageGroup getPageGroup(String id);
}

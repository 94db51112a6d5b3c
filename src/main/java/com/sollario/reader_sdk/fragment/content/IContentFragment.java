package com.sollario.reader_sdk.fragment.content;

import com.sollario.reader_sdk.component.object.content.IContent;

/**
 * A fragment that shows one content item and loads it itself.
 */
public interface IContentFragment<T extends IContent> {

    void loadContent();

    /**
     * Returns whether the data was taken; PageFragment then reloads if its view exists.
     */
    boolean update(T data);
}

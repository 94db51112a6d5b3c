package com.sollario.reader_sdk.component.reader.overlays;

import com.sollario.reader_sdk.component.reader.overlays.medialoader.IMediaLoader;

/**
 * Gives edition pages the loader of their media overlays.
 */
public interface IOverlayLoaderFactory {
    /**
     * The loader edition pages use to load their overlays and open tapped media.
     */
    IMediaLoader getMediaLoader();
}

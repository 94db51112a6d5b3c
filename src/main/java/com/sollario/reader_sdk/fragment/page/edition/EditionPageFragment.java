/*
 * Shows the media overlays of the one or two pages in this fragment's page group as text buttons
 * in the page_overlays container. loadOverlays can be called from any thread and reposts itself to
 * the UI thread. It clears the container, then asks one media loader for each ReaderPage's media
 * objects. Each list that arrives is posted back to the UI thread and turned into buttons. A tap
 * finds the parent reader's page collection at that moment and hands it to the same loader to open
 * the media object.
 */
package com.sollario.reader_sdk.fragment.page.edition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.reader.overlays.IOverlayLoaderFactory;
import com.sollario.reader_sdk.component.reader.overlays.medialoader.IMediaLoader;
import com.sollario.reader_sdk.component.reader.overlays.medialoader.PSMediaLoader;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.reader_sdk.fragment.reader.IReader;

import java.util.List;

/**
 * An edition page with its media overlays: one button per media object of the page, which opens
 * it through the media loader.
 */
public abstract class EditionPageFragment extends PageFragment {
    private static final String TAG = "PS_EditionPageFragment";

    /**
     * When no factory has been set, getMediaLoader falls back to a PSMediaLoader over the reader
     * manager instance.
     */
    protected IOverlayLoaderFactory mOverlayLoaderFactory;

    public void setOverlayLoaderFactory(IOverlayLoaderFactory overlayLoaderFactory) {
        mOverlayLoaderFactory = overlayLoaderFactory;
    }

    protected IMediaLoader getMediaLoader() {
        // Without a factory, each call builds a new PSMediaLoader, so loadOverlays takes one
        // loader and uses it for both loading and the buttons' clicks.
        return mOverlayLoaderFactory != null ? mOverlayLoaderFactory.getMediaLoader() : new PSMediaLoader(ReaderManagerInstance.getInstance());
    }

    /** The reader asks for them again when the edition's articles arrive, off the main thread. */
    public void loadOverlays() {
        // Everything below touches views, so a call from another thread is reposted and that call
        // returns at once.
        if (!PSThreadManager.isOnUiThread()) {
            PSThreadManager.getInstance().submitOnUiThread(this::loadOverlays);
            return;
        }
        // Before the content or root view exist this does nothing, and a later call does the work.
        if (mContent == null || mRootView == null) return;
        final ViewGroup overlays = mRootView.findViewById(R.id.page_overlays);
        if (overlays == null) return;
        // Buttons from an earlier load are removed so reloading does not duplicate them.
        overlays.removeAllViews();
        final IMediaLoader loader = getMediaLoader();
        // The left page and the right page; a null right page fails the instanceof test and is
        // skipped.
        for (BaseReaderPage page : new BaseReaderPage[]{mContent.getPage(), mContent.getRight()}) {
            if (!(page instanceof ReaderPage)) continue;
            loader.loadOverlays((ReaderPage) page, new IContentManager.IContentListListener<List<MediaObject>>() {
                @Override
                public void deliverContent(final List<MediaObject> content) {
                    // The loader may deliver on another thread, so the buttons are built on the UI
                    // thread; the page's last-modified value goes with them for opening media.
                    PSThreadManager.getInstance().submitOnUiThread(() -> showOverlays(overlays, loader, content, page.getLastModified()));
                }

                @Override
                public void failed(ContentException e) {
                    ReaderManager.reportError(e);
                }
            });
        }
    }

    private void showOverlays(ViewGroup overlays, final IMediaLoader loader, List<MediaObject> mediaObjects, final long lastModified) {
        // Returns without change when usable() is false or the list is null.
        if (!usable() || mediaObjects == null) return;
        for (final MediaObject mediaObject : mediaObjects) {
            TextView button = new TextView(requireContext());
            button.setText(mediaObject.getMediaType());
            button.setOnClickListener(v -> {
                // The parent is looked up at tap time; a parent that is not an IReader, or has no
                // collection, makes the tap do nothing.
                PageCollection collection = getParentFragment() instanceof IReader ? ((IReader<?>) getParentFragment()).getPageCollection() : null;
                if (collection != null) {
                    loader.loadMediaObject(requireActivity(), mediaObject, collection, lastModified);
                }
            });
            overlays.addView(button);
        }
        // Each page's delivery appends to the same container, so after the second delivery it
        // stays visible if either page had media; with no buttons at all it is hidden.
        overlays.setVisibility(overlays.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}

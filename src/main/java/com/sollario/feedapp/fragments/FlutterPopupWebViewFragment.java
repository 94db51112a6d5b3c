/*
 * Opens http and https links from popup web views in an external app the user picks from a
 * chooser, but only when the base fragment has not already handled the URL; other schemes keep the
 * base result.
 */
package com.sollario.feedapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.sollario.feedapp.R;
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment;

public class FlutterPopupWebViewFragment extends PopupWebViewFragment {

    @Override
    protected boolean overrideUrl(WebView view, Uri uri) {
        boolean result = super.overrideUrl(view, uri);

        if (!result) {
            String url = uri.toString();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), getString(R.string.intentChooser_urls)));
                return true;
            }
        }

        return result;
    }
}

/*
 * Reads the HTML, base directory and url from its arguments, and sets up a web view with
 * JavaScript and its own client when the view is made. setupComponents then loads it once: the
 * HTML with a base URL, or the url. Two callbacks report progress. The load listener learns once
 * whether there is anything to load, and the content load listener hears when the page finishes or
 * the main frame fails. Links with the "infinity" scheme are not loaded; their host names a
 * command that is passed to the article interaction listener.
 */
package com.sollario.reader_sdk.fragment.page.popup;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.observablewebview.PSObservableWebView;
import com.sollario.reader_sdk.fragment.BaseFragment;

import java.io.File;

/**
 * Shows an article's HTML (argument "htmlContent", its images relative to "popupContentDir" or to
 * its "url"), or else the page at "url". The article's own buttons call back as
 * "infinity://TEXTTOSPEECH", "infinity://SHARE" and "infinity://PRINT" links.
 */
public class PopupWebViewFragment extends BaseFragment {
    private static final String TAG = "PS_PopupWebViewFragment";
    /**
     * Matched case-insensitively against a link's scheme.
     */
    private static final String COMMAND_SCHEME = "infinity";

    protected PSObservableWebView mWebView;
    protected String mContentDir;
    protected String mUrl;
    protected String mHtmlContent;
    /** Whether the web view has been given its page. */
    private boolean mLoaded;
    /**
     * Told once, in setupComponents: failed with INVALID_ARTICLES when there is neither HTML nor
     * url, otherwise loaded(true) before the web view starts loading.
     */
    private LoadingCallback mWebViewLoadListener;
    /**
     * Follows the web view itself: loaded(true) on page finished, failed with CONNECTION_ERROR on
     * a main-frame error.
     */
    private LoadingCallback mWebViewContentLoadListener;
    private PopupPageFragment.ArticleInteractionListener mArticleInteractionListener;

    @Override
    public int getLayout() {
        return R.layout.fragment_popup_web_view;
    }

    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args != null) {
            mContentDir = args.getString("popupContentDir");
            mUrl = args.getString("url");
            mHtmlContent = args.getString("htmlContent");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        mWebView = v.findViewById(R.id.popup_web_view);
        // Reset with each new view, so a recreated view loads its content again.
        mLoaded = false;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each navigation passes through overrideUrl; returning true stops the web view
                // from loading that link.
                return overrideUrl(view, request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mWebViewContentLoadListener != null) mWebViewContentLoadListener.loaded(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of sub-resources such as images are ignored; only a main-frame failure is
                // reported.
                if (request.isForMainFrame() && mWebViewContentLoadListener != null) {
                    mWebViewContentLoadListener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG));
                }
            }
        });
    }

    /** Once the arguments are read and the view is made: the web view is ready, then loads. */
    @Override
    public void setupComponents() {
        super.setupComponents();
        // Loads only on the first setupComponents after setupViews, and only once a web view
        // exists.
        if (mLoaded || mWebView == null) return;
        mLoaded = true;
        if (TextUtils.isEmpty(mHtmlContent) && TextUtils.isEmpty(mUrl)) {
            if (mWebViewLoadListener != null) mWebViewLoadListener.failed(new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG));
            return;
        }
        // Success is reported before loading begins; the page's own outcome goes to the content
        // load listener.
        if (mWebViewLoadListener != null) mWebViewLoadListener.loaded(true);
        if (!TextUtils.isEmpty(mHtmlContent)) {
            String baseUrl = TextUtils.isEmpty(mContentDir) ? mUrl : Uri.fromFile(new File(mContentDir)) + "/";
            mWebView.loadDataWithBaseURL(baseUrl, mHtmlContent, "text/html", "utf-8", null);
        } else {
            // Reached only when the HTML is empty, so the url is non-empty here.
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Whether the link is taken care of here (the article's commands are); other links are left
     * to the subclass or the web view.
     */
    protected boolean overrideUrl(WebView view, Uri uri) {
        // Other schemes return false and the web view loads them normally.
        if (uri == null || !COMMAND_SCHEME.equalsIgnoreCase(uri.getScheme())) return false;
        if (mArticleInteractionListener != null) {
            String command = uri.getHost() == null ? "" : uri.getHost();
            if ("TEXTTOSPEECH".equalsIgnoreCase(command)) mArticleInteractionListener.textToSpeech();
            else if ("SHARE".equalsIgnoreCase(command)) mArticleInteractionListener.share();
            else if ("PRINT".equalsIgnoreCase(command)) mArticleInteractionListener.print();
        }
        // Command links are consumed even with no listener or an unknown command, so the web view
        // never tries to load them.
        return true;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebViewLoadListener(LoadingCallback listener) {
        mWebViewLoadListener = listener;
    }

    public void setWebViewContentLoadListener(LoadingCallback listener) {
        mWebViewContentLoadListener = listener;
    }

    public void setArticleInteractionListener(PopupPageFragment.ArticleInteractionListener listener) {
        mArticleInteractionListener = listener;
    }

    @Override
    public void onDestroyView() {
        // After the view is gone, getWebView returns null.
        if (mWebView != null) mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }
}

/*
 * Shows a popup article page of the reader in an embedded web view fragment. loadWebView checks
 * that the page carries popup content, rewrites its HTML and passes it, with the page's ID,
 * directory and URL, to a FlutterPopupWebViewFragment. It then wires load, content and
 * article-action listeners and swaps that fragment into the web view container. Wrong page or
 * content types, and any thrown error, are reported through onPageLoadFailed.
 */
package com.sollario.feedapp.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.sollario.feedapp.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.fragment.page.popup.PSPopupPageFragment;
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment;
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment;

public class FlutterPopupPageFragment extends PSPopupPageFragment {

    private static final String TAG = "FlutterPopupPageFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadWebView(final PageGroup content) {
        try {
            // If the fragment is not usable, nothing loads and no failure is reported.
            if (usable()) {
                BaseReaderPage page = content.getPage();
                if (page instanceof PopupPage) {
                    SimpleContent contentObject = ((PopupPage) page).getPageContent();
                    if (contentObject instanceof PopupContentObject) {
                        final PopupContentObject popupContent = (PopupContentObject) contentObject;
                        if (popupContent.getBody().contains("onclick=\"read()\"")) {
                            popupContent.setBody(popupContent.getBody().replace("onclick=\"read()\"", "onclick=\"window.location = 'infinity://TEXTTOSPEECH'\""));
                        }
                        // The text-size injection runs on the already rewritten body, and the
                        // result is stored back so the bundle below carries it.
                        String body = injectTextSizeCallbacks(popupContent.getBody());
                        popupContent.setBody(body);

                        // getWebViewFragment below returns a new FlutterPopupWebViewFragment, so
                        // each load gets a fresh fragment.
                        mWebViewFragment = getWebViewFragment();
                        Bundle webBundle = new Bundle();
                        webBundle.putString("popupContent", content.getId());
                        webBundle.putString("popupContentDir", content.getContentDir());
                        webBundle.putString("url", content.getUrl());
                        webBundle.putString("htmlContent", popupContent.getBody());
                        webBundle.putBoolean("disableRedirectPrompt", false);
                        mWebViewFragment.setArguments(webBundle);

                        mWebViewFragment.setWebViewLoadListener(new LoadingCallback() {
                            @Override
                            public void loaded(boolean success) {
                                // add js interface to track user's set magic text size
                                mWebViewFragment.getWebView().addJavascriptInterface(new TextSizeChangeInterface(), "Android");
                            }

                            @Override
                            public void failed(ContentException exception) {
                                // On a web view failure only the progress bar is hidden;
                                // onPageContentLoaded is not called from this listener.
                                hideProgressBar();
                            }
                        });

                        mWebViewFragment.setWebViewContentLoadListener(new LoadingCallback() {
                            @Override
                            public void loaded(boolean success) {
                                // Success and failure of content loading both hide the progress
                                // bar and report the page as loaded, so the reader is not left
                                // waiting on this page.
                                hideProgressBar();
                                onPageContentLoaded(content);
                            }

                            @Override
                            public void failed(ContentException exception) {
                                hideProgressBar();
                                onPageContentLoaded(content);
                            }
                        });

                        // Handles share, print and text-to-speech actions from the article
                        mWebViewFragment.setArticleInteractionListener(new PopupPageFragment.ArticleInteractionListener() {
                            @Override
                            public void share() {
                                // Sharing is skipped once the fragment is no longer usable; the
                                // headline serves as both title and text.
                                if (usable() && popupContent != null) {
                                    ReaderManagerInstance.getInstance().getSharingManager().share(getActivity(), popupContent.getHeadline(), popupContent.getHeadline(), popupContent.getShareLink(), mWebViewContainer);
                                }
                            }

                            @Override
                            public void print() {
                                printPage(popupContent);
                            }

                            @Override
                            public void textToSpeech() {
                                handleTextToSpeech(popupContent);
                            }
                        });

                        // The web view fragment becomes a child of this fragment and takes over
                        // the webViewContainer view.
                        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.replace(R.id.webViewContainer, mWebViewFragment);
                        transaction.commit();
                    } else {
                        // Page content of any other type is treated as an invalid article.
                        onPageLoadFailed(new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG));
                    }
                } else {
                    onPageLoadFailed(new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG));
                }
            }
        } catch (Throwable throwable) {
            // Any throwable, including one from the listener setup or the transaction, is reported
            // as a page load failure rather than rethrown.
            onPageLoadFailed(throwable);
        }
    }

    @Override
    protected PopupWebViewFragment getWebViewFragment() {
        // Supplies the subclass that sends plain web links to an external app chooser.
        return new FlutterPopupWebViewFragment();
    }

}

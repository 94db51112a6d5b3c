package com.sollario.feedapp;

/**
 * Receives the links tapped in an article page, with the index of that page.
 */
public interface UrlHandler {
    /**
     * index is the pager position of the page holding the link.
     */
    void loadUrl(String url, int index);
}

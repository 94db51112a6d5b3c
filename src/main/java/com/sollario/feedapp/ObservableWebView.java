/*
 * WebView that forwards scroll and over-scroll notifications to at most one registered callback of
 * each kind. Each override first runs the normal WebView behaviour and then passes the same
 * arguments on if a callback is set. Setting a new callback replaces the old one, and passing null
 * stops forwarding.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;
    private OnOverScrollCallback mOnOverScrollCallback;

    public ObservableWebView( Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // A clamped flag is true when the scroll was held at a content edge on that axis, so a
        // listener can detect pulling past the top or bottom.
        if(mOnOverScrollCallback != null) mOnOverScrollCallback.onOverScroll(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
        // previous ones.
        if(mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public OnOverScrollCallback getOnOverScrollCallback() {
        return mOnOverScrollCallback;
    }

    public void setOnOverScrollCallback(final OnOverScrollCallback onOverScrollCallback) {
        mOnOverScrollCallback = onOverScrollCallback;
    }

    /**
     * Implement in the activity/fragment/view that you want to listen to the webview
     */
    public static interface OnScrollChangedCallback {
        public void onScroll(int l, int t, int oldl, int oldt);
    }

    public static interface OnOverScrollCallback {
        /**
         * deltaX and deltaY receive the absolute scroll position from onOverScrolled, and scrollX
         * and scrollY receive its clamped flags.
         */
        public void onOverScroll(int deltaX, int deltaY, boolean scrollX, boolean scrollY);
    }
}

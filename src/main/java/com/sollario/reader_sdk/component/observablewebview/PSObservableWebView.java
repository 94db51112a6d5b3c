/*
 * WebView that reports scroll changes and the recomputed horizontal scroll width to optional
 * listeners. It can swallow all touches and can zero out vertical over-scroll. The cached width is
 * filled whenever the framework, or forceCalculate, computes the horizontal range. getCurrentPage
 * divides the current scroll offset by that width.
 */
package com.sollario.reader_sdk.component.observablewebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class PSObservableWebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;
    private OnOverScrolledCallback mOnOverScrolledCallback;
    /**
     * Stays 0 until computeHorizontalScrollRange first runs.
     */
    private int mScrollWidth;
    private boolean shouldBlockTouch = false;
    private boolean disableVerticalScroll = false;

    public PSObservableWebView(final Context context) {
        super(context);
    }

    public PSObservableWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PSObservableWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks the event as consumed, so neither the page content nor parent views
        // receive it.
        if (shouldBlockTouch) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected int computeHorizontalScrollRange() {

        // Each computation refreshes the cached width and notifies the listener, so callers see
        // widths change as content reflows.
        mScrollWidth = super.computeHorizontalScrollRange();
        if (mOnRecalculatedScrollCallback != null) {
            mOnRecalculatedScrollCallback.calculatedScroll(mScrollWidth);
        }
        return mScrollWidth;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Passing 0 for scrollY keeps the view pinned vertically while horizontal over-scroll
        // still applies.
        super.onOverScrolled(scrollX, disableVerticalScroll ? 0 : scrollY, clampedX, clampedY);
    }


    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }

    /**
     * Gets the {@link OnScrollChangedCallback} set.
     *
     * @return the current {@link OnScrollChangedCallback}
     */
    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    /**
     * Set the callback to be invoked when the scroll changes.
     *
     * @param onScrollChangedCallback the callback to be invoked
     */
    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public void setOnOverScrolledCallback(final OnOverScrolledCallback onOverScrolledCallback) {
        mOnOverScrolledCallback = onOverScrolledCallback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(final int l, final int t, final int oldl, final int oldt);
    }

    public interface OnOverScrolledCallback {
        void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY);
    }

    public int getScrollWidth() {
        return mScrollWidth;
    }

    public int getCurrentPage() {
        // Rounds up, e.g. scrollX 1500 with width 1000 gives 2, and scrollX 0 gives 0. With a
        // width of 0, the double division yields NaN or Infinity, which cast to 0 or
        // Integer.MAX_VALUE.
        return (int) Math.ceil(getScrollX() / (double) getScrollWidth());
    }

    public boolean shouldBlockTouch() {
        return shouldBlockTouch;
    }

    public void setShouldBlockTouch(boolean shouldBlockTouch) {
        this.shouldBlockTouch = shouldBlockTouch;
    }

    public interface OnRecalculatedScroll {
        void calculatedScroll(int width);
    }

    private OnRecalculatedScroll mOnRecalculatedScrollCallback;

    public OnRecalculatedScroll getOnRecalculatedScrollCallback() {
        return mOnRecalculatedScrollCallback;
    }

    public void setOnRecalculatedScrollCallback(OnRecalculatedScroll callback) {
        mOnRecalculatedScrollCallback = callback;
    }

    public void forceCalculate() {
        // Runs the range computation directly to update mScrollWidth and fire the recalculation
        // callback without waiting for the framework.
        computeHorizontalScrollRange();
    }

    public void setDisableVerticalScroll(boolean disableVerticalScroll) {
        this.disableVerticalScroll = disableVerticalScroll;
    }
}

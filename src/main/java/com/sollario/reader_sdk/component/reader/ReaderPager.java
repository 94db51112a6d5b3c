/*
 * A ViewPager whose paging can be switched off, so page views can take drag gestures for
 * themselves.
 */
package com.sollario.reader_sdk.component.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The reader's pager; swiping between pages can be turned off (e.g. while a page is zoomed).
 */
public class ReaderPager extends ViewPager {
    private boolean mSwipeEnabled = true;

    public ReaderPager(Context context) {
        super(context);
    }

    public ReaderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, super is never called, so the pager neither takes the gesture from
        // its children nor starts a drag.
        return mSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here also makes the pager ignore touches that reach it directly, so
        // nothing scrolls while swiping is off.
        return mSwipeEnabled && super.onTouchEvent(event);
    }
}

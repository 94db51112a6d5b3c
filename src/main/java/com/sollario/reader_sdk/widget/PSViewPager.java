/*
 * A ViewPager with no behaviour of its own: its two constructors only pass their arguments to
 * ViewPager's.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PSViewPager extends ViewPager {

    public PSViewPager(Context context) {
        super(context);
    }

    public PSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.sollario.feedapp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The text size slider of the article screens.
 */
public class CustomSeekBar extends AppCompatSeekBar {
    /**
     * Only the two-argument constructor exists, which is the one used when the view is inflated
     * from XML.
     */
    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The bookmark prompt on a reader page: shows its selected icon while the page is bookmarked and
 * its default icon otherwise.
 */
public class PSPageSelectPrompt extends AppCompatImageView {
    private Drawable mSelectedIcon;
    private Drawable mDefaultIcon;

    public PSPageSelectPrompt(Context context) {
        super(context);
    }

    public PSPageSelectPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedIconDrawable(Drawable drawable) {
        mSelectedIcon = drawable;
        refreshIcon();
    }

    public void setDefaultIconDrawable(Drawable drawable) {
        mDefaultIcon = drawable;
        refreshIcon();
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so that isSelected() in refreshIcon reads the new state.
        super.setSelected(selected);
        refreshIcon();
    }

    private void refreshIcon() {
        // The setters may come in any order; each one reapplies the icon for the current state. A
        // null icon for that state clears the image.
        setImageDrawable(isSelected() ? mSelectedIcon : mDefaultIcon);
    }
}

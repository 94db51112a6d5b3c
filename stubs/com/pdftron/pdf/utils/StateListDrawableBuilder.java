// Stand-in for the PDFTron SDK (a commercial renderer, not served): builds a state list drawable
// from the drawables given per state.
package com.pdftron.pdf.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateListDrawableBuilder {
    private Drawable mNormal;

    public StateListDrawableBuilder setNormalDrawable(Drawable drawable) {
        mNormal = drawable;
        return this;
    }

    public StateListDrawable build() {
        StateListDrawable states = new StateListDrawable();
        if (mNormal != null) {
            states.addState(new int[]{}, mNormal);
        }
        return states;
    }
}

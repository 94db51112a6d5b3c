/*
 * Animation that grows a view's layout height from zero to a target height, requesting a new
 * layout on each frame.
 */
package com.sollario.feedapp;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    View view;
    int targetHeight;

    public ResizeAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        try{
            // Height scales with interpolated time and truncates to int; a target of 400 gives 100
            // at time 0.25 and 400 at time 1.0.
            view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
            view.requestLayout();
        }catch (Throwable tr){tr.printStackTrace();}
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}

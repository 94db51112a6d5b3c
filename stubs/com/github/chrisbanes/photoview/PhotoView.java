// Stand-in for the PhotoView library (not served): an ImageView that a pinch scales, never below
// its minimum scale, telling its listener each change.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private float minimumScale = 1f;
    private OnScaleChangedListener onScaleChangedListener;
    private final ScaleGestureDetector scaleGestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only the lower bound is kept here, while PhotoView also caps zoom at its maximum
                // scale, three by default.
                float scale = Math.max(minimumScale, getScaleX() * detector.getScaleFactor());
                float scaleFactor = scale / getScaleX();
                setScaleX(scale);
                setScaleY(scale);
                if (onScaleChangedListener != null) {
                    onScaleChangedListener.onScaleChange(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    /**
     * Any value is taken here, while PhotoView throws IllegalArgumentException unless it is below
     * the medium scale.
     */
    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener onScaleChangedListener) {
        this.onScaleChangedListener = onScaleChangedListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleGestureDetector.onTouchEvent(event);
    }
}

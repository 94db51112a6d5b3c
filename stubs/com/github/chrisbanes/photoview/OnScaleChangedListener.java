// Stand-in for the PhotoView library (not served): told each change of a PhotoView's scale.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}

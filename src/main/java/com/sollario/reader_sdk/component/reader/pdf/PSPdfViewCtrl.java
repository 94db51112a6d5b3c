/*
 * Extends the PDF view with three changes: a zoom level that stays fixed once set, a switch that
 * can turn off double-tap zoom, and scroll handling that ignores multi-finger drags.
 */
package com.sollario.reader_sdk.component.reader.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pdftron.pdf.PDFViewCtrl;

public class PSPdfViewCtrl extends PDFViewCtrl {

    public boolean mAllowDoubleTapZoom = true;
    /**
     * -1 means unset; setZoom fills it from its first call.
     */
    protected double mCustomZoom = -1;

    public PSPdfViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PSPdfViewCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaximumDoubleTapZoomLevel(double doubleTapZoom) {
        mCustomZoom = doubleTapZoom;
    }

    @Override
    public boolean setZoom(int x, int y, double zoom, boolean applyToAll) {
        // Once a value is held, the zoom argument is ignored: after
        // setMaximumDoubleTapZoomLevel(2.0), or a first call with 2.0 while unset, a later
        // setZoom(x, y, 3.0, ...) still applies 2.0.
        if (mCustomZoom == -1) {
            mCustomZoom=zoom;
        }
        return super.setZoom(x, y, mCustomZoom, applyToAll);
    }

    @Override
    protected boolean onDoubleTap(MotionEvent e) {
        if (mAllowDoubleTapZoom)
            return super.onDoubleTap(e);
        else
            return false;
    }

    @Override
    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e2.getPointerCount() == 1) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            // Returning true marks a multi-pointer scroll as handled while skipping the base
            // scroll handling, so only one-finger drags reach it.
            return true;
        }
    }
}

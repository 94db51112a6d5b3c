// Stand-in for the PDFTron SDK (a commercial renderer, not served): a view that shows the first
// page of a PDF file through Android's own PdfRenderer (where that can't render it, a plain white
// page that says which page it is by the file's name: "Page 2" for 2.pdf), zooms on a double tap
// and pans on a scroll.
package com.pdftron.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class PDFViewCtrl extends FrameLayout {
    private final ImageView mPage;
    private final TextView mPlaceholder;
    private final GestureDetector mGestures;
    private double mZoom = 1;

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPage = new ImageView(context);
        mPage.setBackgroundColor(Color.WHITE);
        addView(mPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlaceholder = new TextView(context);
        mPlaceholder.setTextColor(Color.BLACK);
        mPlaceholder.setVisibility(GONE);
        addView(mPlaceholder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return PDFViewCtrl.this.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return PDFViewCtrl.this.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** Shows the first page of the PDF file, or where it can't be rendered a white page naming it. */
    public void openPDFUri(Uri uri, String password) {
        // The password is ignored here, so an encrypted file always falls back to the placeholder,
        // since PdfRenderer refuses such files; PDFTron uses the password to open them.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page page = renderer.openPage(0)) {
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            mPage.setImageBitmap(bitmap);
            mPlaceholder.setVisibility(GONE);
        } catch (Throwable t) {
            mPage.setImageBitmap(null);
            mPlaceholder.setText("Page " + uri.getLastPathSegment().replaceFirst("(?i)\\.pdf$", ""));
            mPlaceholder.setVisibility(VISIBLE);
        }
    }

    public boolean setZoom(int x, int y, double zoom, boolean applyToAll) {
        mZoom = zoom;
        mPage.setPivotX(x);
        mPage.setPivotY(y);
        mPage.setScaleX((float) zoom);
        mPage.setScaleY((float) zoom);
        return true;
    }

    protected boolean onDoubleTap(MotionEvent e) {
        return setZoom((int) e.getX(), (int) e.getY(), mZoom > 1 ? 1 : mZoom * 2, false);
    }

    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mZoom <= 1) return false;
        mPage.setTranslationX(mPage.getTranslationX() - distanceX);
        mPage.setTranslationY(mPage.getTranslationY() - distanceY);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}

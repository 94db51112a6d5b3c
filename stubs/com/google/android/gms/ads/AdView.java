// Stand-in for the Google Mobile Ads SDK (not served): no ad server is reached; each request is
// answered on the main thread as a server sending an empty banner would: the view shows a blank
// banner of its size and its listener hears that the ad loaded. A view without a size or unit id
// fails the request, as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            AdListener listener = mAdListener;
            // The SDK throws IllegalStateException from loadAd when either is unset; this stub
            // reports a failed load instead.
            if (mAdSize == null || mAdUnitId == null || mAdUnitId.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(new LoadAdError());
                return;
            }
            removeAllViews();
            View banner = new View(getContext());
            banner.setBackgroundColor(Color.WHITE);
            float density = getResources().getDisplayMetrics().density;
            addView(banner, new LayoutParams((int) (mAdSize.getWidth() * density), (int) (mAdSize.getHeight() * density)));
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}

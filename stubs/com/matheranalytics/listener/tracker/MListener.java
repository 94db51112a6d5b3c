// Stand-in for the Mather analytics listener SDK (not served). Its server is not rebuilt: the
// listener keeps its settings and the events it was given to track, in order.
package com.matheranalytics.listener.tracker;

import android.app.Activity;

import com.matheranalytics.listener.tracker.events.MPageView;

import java.util.ArrayList;
import java.util.List;

public final class MListener {
    public final Activity activity;
    public final String customerId;
    public final String marketId;
    public final MLogger.LogLevel logLevel;
    public final String appId;
    public final boolean activityTracking;
    public final List<MPageView> trackedEvents = new ArrayList<>();

    private MListener(Builder builder) {
        activity = builder.activity;
        customerId = builder.customerId;
        marketId = builder.marketId;
        logLevel = builder.logLevel;
        appId = builder.appId;
        activityTracking = builder.activityTracking;
    }

    public void track(MPageView event) {
        trackedEvents.add(event);
    }

    public static final class Builder {
        private final Activity activity;
        private final String customerId;
        private final String marketId;
        private MLogger.LogLevel logLevel;
        private String appId;
        private boolean activityTracking;

        public Builder(Activity activity, String customerId, String marketId) {
            this.activity = activity;
            this.customerId = customerId;
            this.marketId = marketId;
        }

        public Builder logLevel(MLogger.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder enableActivityTracking(boolean activityTracking) {
            this.activityTracking = activityTracking;
            return this;
        }

        public MListener build() {
            return new MListener(this);
        }
    }
}

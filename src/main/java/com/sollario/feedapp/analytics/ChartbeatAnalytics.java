/*
 * Connects a Flutter method channel named ChartbeatAnalyticsPlugin to the Chartbeat Tracker. When
 * the engine attaches, the plugin creates the channel and registers itself as the handler. Dart
 * then calls "initialise" with account and site ids, and "trackEvent" for each view. Between calls
 * the plugin keeps the last user status, sections and authors, so the tracker is updated only when
 * one of them changes. Detaching unregisters the handler and clears the static channel.
 */
package com.sollario.feedapp.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chartbeat.androidsdk.Tracker;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Objects;

public class ChartbeatAnalytics implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Static, so one channel is shared by all instances; it is null before onAttachedToEngine and
     * after onDetachedFromEngine.
     */
    public static MethodChannel channel;
    private Context context;
    private static final String CHANNEL_NAME = "ChartbeatAnalyticsPlugin";

    /**
     * Last values passed to the tracker. They start null, so the first trackEvent with a non-null
     * value always pushes it, while a null value is never pushed at first.
     */
    private String mUserStatus;
    private String mAuthors;
    private String mSections;

    private void init(BinaryMessenger messenger, Context applicationContext){
        channel = new MethodChannel(messenger,CHANNEL_NAME);
        this.context = applicationContext;
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Arguments are read as a map of strings, and any key missing from the map reads as null.
        HashMap<String, String> arguments = (HashMap<String, String>) call.arguments;
        try {
            switch (call.method){
                case "initialise":
                    String accountId = arguments.get("accountId");
                    String siteId = arguments.get("siteId");
                    Tracker.setupTracker(accountId, siteId, context);
                    result.success(true);
                    break;
                case "trackEvent":
                    String viewId = arguments.get("viewId");
                    String title = arguments.get("title");
                    String userStatus = arguments.get("userStatus");
                    String sections  = arguments.get("sections");
                    String authors = arguments.get("authors");
                    // Example: two trackEvent calls with sections "news" and then "news" call
                    // setSections once; a later "sport" calls it again.
                    if(!Objects.equals(mUserStatus, userStatus)){
                        mUserStatus = userStatus;
                        setUserStatus(userStatus);
                    }
                    if(!Objects.equals(mSections, sections)){
                        mSections = sections;
                        Tracker.setSections(sections);
                    }
                    if(!Objects.equals(mAuthors, authors)){
                        mAuthors = authors;
                        Tracker.setAuthors(authors);
                    }

                    // A view is recorded only when both viewId and title are present. The
                    // attribute updates above still apply without them, and the call still reports
                    // success.
                    if(viewId != null && title != null){
                        Tracker.trackView(context, viewId, title);
                        Tracker.userInteracted();
                    }
                    result.success(true);
                default:
                    break;
            }
        }catch (Exception e){
            // Exceptions are printed and swallowed, and in that case no result is sent for the
            // call.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        init(binding.getBinaryMessenger(),binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    /**
     * Only "anonymous", "userPaid" and "userLoggedIn" trigger a Tracker call. Any other status
     * makes no call, nor does a null status.
     */
    private void setUserStatus(String userStatus){
        // This reads the field, not the parameter; trackEvent assigns the field just before
        // calling, so both hold the same value.
        if (mUserStatus == null) {
            return;
        }
        switch (mUserStatus){
            case "anonymous":
                Tracker.setUserAnonymous();
                break;
            case "userPaid":
                Tracker.setUserPaid();
                break;
            case "userLoggedIn":
                Tracker.setUserLoggedIn();
                break;

        }
    }

}

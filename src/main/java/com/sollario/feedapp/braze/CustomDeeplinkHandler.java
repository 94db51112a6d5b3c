/*
 * Routes Braze deep links. Links from pushes and in-app messages that are not meant for a web view
 * become a parameter map and are sent to Dart as "handleDeepLink" through BrazePlugin's channel,
 * and Braze gets no action to run. Links meant for a web view become a normal UriAction, which
 * gotoUri then executes. getIntentFlags chooses the intent flags Braze uses when it opens
 * activities.
 */
package com.sollario.feedapp.braze;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braze.IBrazeDeeplinkHandler;
import com.braze.enums.Channel;
import com.braze.ui.actions.NewsfeedAction;
import com.braze.ui.actions.UriAction;

import java.util.HashMap;

public class CustomDeeplinkHandler implements IBrazeDeeplinkHandler {

    @Nullable
    @Override
    public UriAction createUriActionFromUri(@Nullable Uri uri, @Nullable Bundle extras, boolean openInWebView, @NonNull Channel channel) {
        if ((channel == Channel.INAPP_MESSAGE || channel == Channel.PUSH) && !openInWebView) {
            HashMap<String, Object> deeplinkParams = new HashMap<String, Object>();
            for(String key : extras.keySet()){
                deeplinkParams.put(key, extras.get(key));
            }
            deeplinkParams.put("uri", uri.toString());
            BrazePlugin.channel.invokeMethod("handleDeepLink",deeplinkParams);
            return null;
        }
        // Any other channel with openInWebView false also gets no action, so only web-view links
        // reach the UriAction below.
        if (!openInWebView) {
            return null;
        }
        return new UriAction(uri, extras, openInWebView, channel);
    }

    @Nullable
    @Override
    public UriAction createUriActionFromUrlString(@Nullable String uriString, @Nullable Bundle extras, boolean openInWebView, @NonNull Channel channel) {
        try {
            // Only push links are sent directly from this method. In-app links are parsed and
            // passed to createUriActionFromUri, which forwards them too, using the string from
            // Uri.toString.
            if(channel == Channel.PUSH && !openInWebView){
                HashMap<String, Object> deeplinkParams = new HashMap<String, Object>();
                for(String key : extras.keySet()){
                    deeplinkParams.put(key, extras.get(key));
                }
                deeplinkParams.put("uri", uriString);
                BrazePlugin.channel.invokeMethod("handleDeepLink",deeplinkParams);
                return null;
            }
            return createUriActionFromUri(Uri.parse(uriString), extras, openInWebView, channel);
        } catch (Exception e) {
            // Any failure, for example in the extras loop or the channel call, is logged and gives
            // no action.
            Log.d("Braze", "createUriActionFromUrlString failed. Returning null.");
        }
        return null;
    }

    @Override
    public int getIntentFlags(@NonNull IntentFlagPurpose purpose) {
        switch (purpose) {
            case URI_UTILS_GET_MAIN_ACTIVITY_INTENT:
            case URI_ACTION_OPEN_WITH_WEBVIEW_ACTIVITY:
            case URI_ACTION_OPEN_WITH_ACTION_VIEW:
                // Opening the main activity, a web view or an external view uses these three flags
                // together, so an existing top instance is reused.
                return (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            case URI_ACTION_BACK_STACK_ONLY_GET_TARGET_INTENT:
            case URI_ACTION_BACK_STACK_GET_ROOT_INTENT:
                return (Intent.FLAG_ACTIVITY_NEW_TASK);
            case NOTIFICATION_ACTION_WITH_DEEPLINK:
            case NOTIFICATION_PUSH_STORY_PAGE_CLICK:
                return (Intent.FLAG_ACTIVITY_NO_HISTORY);
            default:
                return 0;
        }
    }

    @Override
    public void gotoNewsFeed(@NonNull Context context, @NonNull NewsfeedAction newsfeedAction) {
        newsfeedAction.execute(context);
    }

    @Override
    public void gotoUri(@NonNull Context context, @Nullable UriAction uriAction) {
        if (uriAction != null) {
            uriAction.execute(context);
        }
    }
}

/*
 * Receives Firebase Cloud Messaging tokens and messages on top of the Flutter plugin's service. A
 * data message marked for auto-download is turned into a reader download call through
 * AutoDownloadPluginLauncher when it arrives while the app is in the background, and it is not
 * passed on further. Any other message goes to the Flutter plugin and then to Braze. If Braze
 * declines it, it goes to Airship when Airship is running, or else to the Adobe Campaign helper.
 * The launcher field links onMessageReceived to handleAutoDownload, so it must be set before a
 * download is requested.
 */
package com.sollario.feedapp.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.adobe.marketing.mobile.MobileCore;
import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sollario.feedapp.AutoDownloadPluginLauncher;
import com.sollario.feedapp.MainActivity;
import com.sollario.feedapp.adobeCampaignStandard.AdobeCampaignStandardUtil;
import com.sollario.feedapp.utils.Foreground;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.urbanairship.UAirship;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends the Flutter plugin's service so Flutter still receives messages, while background
 * auto-download, Braze, Airship and Adobe Campaign handling are layered on top.
 */
public class NativeFirebaseMessagingService extends FlutterFirebaseMessagingService {
    private static final String TAG = "NativeFirebaseMessagingService";
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onMessageReceived for each auto-download message and read by handleAutoDownload; a
     * later message replaces it.
     */
    private AutoDownloadPluginLauncher launcher;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Adobe errors are caught here so that Airship below still receives the new token.
        try {
            Log.e("Airship", "onNewToken  " + token);
            MobileCore.setPushIdentifier(token);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AirshipFirebaseIntegration.processNewToken(this.getApplicationContext());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Foreground foreground = Foreground.get();
            Map<String, String> data;
            // A null message is treated as one with no data, so the checks below need no null test
            // on the map.
            if (remoteMessage == null) {
                data = new HashMap<>(0);
            } else {
                data = remoteMessage.getData();
            }

            boolean shouldHandleAutoDownload = false;
            // Auto-download runs only when the app is in the background and the payload has
            // autodownload set to the exact string "true"; any other value falls through to normal
            // handling.
            if (foreground.isBackground() && !data.isEmpty() && "true".equals(data.get("autodownload"))) {
                // Without a reader instance, the launcher is built from the application alone and
                // must first receive the API key stored in flutter_prefs; the download starts in
                // the success callback.
                if (ReaderManagerInstance.getInstance() == null) {
                    SharedPreferences preferences = getSharedPreferences("flutter_prefs", Context.MODE_PRIVATE);
                    Map<String, Object> arguments = new HashMap<>(1);
                    // A missing stored key is sent as an empty string.
                    arguments.put("api", preferences.getString("pref_key", ""));

                    Map dataCopy = data;
                    MethodChannel.Result result = new MethodChannel.Result() {
                        @Override
                        public void success(@Nullable Object result) {
                            // The callback treats its result as a boolean, and only true leads to
                            // the download.
                            boolean success = (boolean) result;
                            if (success) {
                                handleAutoDownload(dataCopy);
                            }
                        }

                        @Override
                        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                            Log.e(TAG, "errorCode: " + errorCode + ", message: " + errorMessage, (Exception) errorDetails);
                        }

                        @Override
                        public void notImplemented() {

                        }
                    };
                    launcher = new AutoDownloadPluginLauncher(getApplication());
                    MethodCall setApiCall = new MethodCall("setApiKey", arguments);
                    launcher.onMethodCall(setApiCall, result);
                    // Returning here means Flutter, Braze and Airship never see this auto-download
                    // message.
                    return;
                } else {
                    // With a reader already running, the launcher wraps it and the download starts
                    // right away below.
                    launcher = new AutoDownloadPluginLauncher(getApplication(), ReaderManagerInstance.getInstance());
                    shouldHandleAutoDownload = true;
                }
            }
            if (shouldHandleAutoDownload) {
                handleAutoDownload(data);
            } else {
                // The Flutter plugin gets the message first, whatever Braze and Airship do with it
                // afterwards.
                super.onMessageReceived(remoteMessage);
                if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this.getApplicationContext(), remoteMessage)) {
                    Log.e("Braze", "onMessageReceived " + remoteMessage);
                } else {
                    Log.e("Airship", "onMessageReceived " + remoteMessage);
                    // Adobe Campaign is used only as the fallback when Airship is not flying, and
                    // only for a non-null message.
                    if (UAirship.isFlying()) {
                        // Synchronous, as FCM may stop the service once this method returns.
                        AirshipFirebaseIntegration.processMessageSync(this.getApplicationContext(), remoteMessage);
                    } else if (remoteMessage != null) AdobeCampaignStandardUtil.Companion.sendNotification(remoteMessage, this);
                }
            }
        } catch (Exception e) {
            // Exceptions from the steps above are printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Reads pubguid and editionguid from the payload and asks the launcher to run downloadedition
     * with both; the launcher must already have been set by onMessageReceived.
     */
    private void handleAutoDownload(Map<String, String> data) {
        try {
            String autodownload = data.get("autodownload");
            String pubguid = data.get("pubguid");
            String editionguid = data.get("editionguid");
            // If either ID is null or empty, nothing is downloaded and the three values are only
            // logged.
            if (TextUtils.isEmpty(pubguid) || TextUtils.isEmpty(editionguid)) {
                Log.e(TAG, "onMessageReceived: autodownload=" + autodownload + ", pubguid=" + pubguid + ", edguid=" + editionguid);
            } else {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("pubguid", pubguid);
                arguments.put("editionguid", editionguid);

                MethodCall methodCall = new MethodCall("downloadedition", arguments);

                // No result callback is given, so the outcome of the download call is not reported
                // back here.
                launcher.onMethodCall(methodCall, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a notification titled from the payload's title, with its deeplink as the text, that
     * opens MainActivity when tapped.
     */
    private void sendNotification(RemoteMessage message) {

        Log.e("Received FB message", message.getData().get("deeplink") + "");

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent fire only once. Request code 0 means every notification
        // shares one PendingIntent, which FLAG_UPDATE_CURRENT updates.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "0")
                        .setSmallIcon(android.R.drawable.ic_menu_more)
                        .setContentTitle(message.getData().get("title"))
                        .setContentText(message.getData().get("deeplink"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= 26) {
            // This channel ID must match the "0" passed to the builder above for the notification
            // to be posted on API 26 and later.
            String channelId = "0";
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed ID of 0 means each new notification replaces the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}

// Stand-in for the Airship SDK's FCM module (not served): hands a message, or a refreshed Firebase
// token, to Airship's push manager once Airship has taken off.
package com.urbanairship.push.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.UAirship;

public class AirshipFirebaseIntegration {
    private static final String TAG = "Airship";

    public static void processMessageSync(Context context, RemoteMessage message) {
        if (!UAirship.isFlying()) {
            Log.w(TAG, "Airship has not taken off, message dropped: " + message);
            return;
        }
        UAirship.shared().getPushManager().receivedMessages.add(message.getData());
    }

    public static void processNewToken(Context context) {
        if (!UAirship.isFlying()) {
            Log.w(TAG, "Airship has not taken off, token not refreshed");
            return;
        }
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> UAirship.shared().getPushManager().setPushToken(token));
    }
}

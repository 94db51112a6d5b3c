/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message goes first to the base
 * service, then to Braze, and reaches Airship only when Braze's handler returns false. Each new
 * token is passed on to Airship's integration.
 */
package com.sollario.feedapp.fcm;

import android.util.Log;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {

        super.onMessageReceived(message);

        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this.getApplicationContext(), message)) {
            Log.e("Braze","onMessageReceived "+message);
        }else{
            Log.e("Niv","onMessageReceived "+message);
            AirshipFirebaseIntegration.processMessageSync(this.getApplicationContext(),message);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("Niv","onNewToken  " + token);
        // The token itself is not passed here; Airship is given only the application context.
        AirshipFirebaseIntegration.processNewToken(this.getApplicationContext());

    }
}

// Stand-in for FlutterFire's firebase_messaging plugin (not served): its messaging service. The
// plugin and its Dart side are not in this app, so the service keeps what it is handed.
package io.flutter.plugins.firebase.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class FlutterFirebaseMessagingService extends FirebaseMessagingService {
    /** The messages and the latest token handed on for Dart. */
    public static final List<RemoteMessage> messages = new ArrayList<>();
    public static String token;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        messages.add(message);
    }

    @Override
    public void onNewToken(String token) {
        FlutterFirebaseMessagingService.token = token;
    }
}

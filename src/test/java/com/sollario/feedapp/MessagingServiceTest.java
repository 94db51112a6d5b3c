package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sollario.feedapp.fcm.MyFirebaseMessagingService;
import com.urbanairship.UAirship;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Test
    public void myMessagingServiceHandsBrazeMessagesToBrazeAndOthersAndNewTokensToAirship() {
        DartSide app = BrazeTest.initialised();
        app.dart.callFromDart("Airship", "init", AirshipTest.KEYS);

        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        DartSide.deliver(MyFirebaseMessagingService.class, new Intent(message).putExtra("alert", "Airship news"));
        DartSide.deliver(MyFirebaseMessagingService.class, message);
        DartSide.deliver(MyFirebaseMessagingService.class, new Intent(message).putExtra("_ab", "true")
                .putExtra("t", "Braze news").putExtra("a", "Read it"));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        DartSide.deliver(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));

        assertEquals(List.of(Map.of("alert", "Airship news"), Map.of()), UAirship.shared().getPushManager().receivedMessages);
        DartSide.idleUntil(() -> !BrazeTest.notifications().isEmpty(), 3000);
        assertEquals(List.of("Braze news"), BrazeTest.notificationTitles());
        assertEquals(token, UAirship.shared().getPushManager().pushToken);
    }
}

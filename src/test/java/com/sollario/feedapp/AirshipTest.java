package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirshipTest {

    /**
     * All four keys the plugin requires, under the names it reads.
     */
    static final Map<String, Object> KEYS = DartSide.map("airshipdevkey", "devKey",
            "airshipdevsecret", "devSecret", "airshipprodkey", "prodKey", "airshipprodsecret", "prodSecret");

    @Before
    public void landed() {
        // UAirship is a static singleton. It is reset so each test starts before take-off and the
        // isFlying check means something.
        UAirship.sharedAirship = null;
    }

    @Test
    public void initTakesOffWithTheKeysAndEnablesUserNotifications() {
        DartSide app = new DartSide();

        DartExecutor.Reply reply = app.call("Airship", "init", KEYS);

        assertEquals(true, reply.value);
        AirshipConfigOptions options = UAirship.shared().options;
        assertEquals(List.of("devKey", "devSecret", "prodKey", "prodSecret"), List.of(options.developmentAppKey,
                options.developmentAppSecret, options.productionAppKey, options.productionAppSecret));
        // With both key pairs given, the options must still be built for development.
        assertFalse(options.inProduction);
        // The accent colour comes from the app's colour resource, so the expected value is read
        // the same way.
        assertEquals(app.activity.getColor(R.color.airship_pushColour), options.notificationAccentColor);
        // The channel name is fixed by the plugin, not passed from Dart.
        assertEquals("customChannel", options.notificationChannel);
        assertTrue(UAirship.shared().getPushManager().userNotificationsEnabled);
    }

    @Test
    public void initWithoutEveryKeyDoesNotTakeOff() {
        DartSide app = new DartSide();

        // The production secret is missing.
        app.dart.callFromDart("Airship", "init", DartSide.map("airshipdevkey", "devKey", "airshipdevsecret", "devSecret",
                "airshipprodkey", "prodKey"));
        // An empty production secret counts as missing too. The replies are ignored; only take-off
        // is checked.
        app.dart.callFromDart("Airship", "init", DartSide.map("airshipdevkey", "devKey", "airshipdevsecret", "devSecret",
                "airshipprodkey", "prodKey", "airshipprodsecret", ""));

        assertFalse(UAirship.isFlying());
    }
}

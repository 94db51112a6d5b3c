package com.sollario.feedapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

/**
 * Starts the app as Android does (Application, then MainActivity) and plays the Dart side through
 * the Flutter stand-in's messenger.
 */
public final class DartSide {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final FlutterEngine engine;
    public final DartExecutor dart;

    public DartSide() {
        this(null);
    }

    /** Starts MainActivity with intent, as a notification that opens the app does. */
    public DartSide(Intent intent) {
        // Permissions are granted before the activity is built, so checks made while MainActivity
        // and the Application start already see them.
        grantNormalPermissions();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        engine = activity.getFlutterEngine();
        dart = engine.getDartExecutor();
    }

    /**
     * Grants the normal permissions that the manifest asks for, as Android does at install; the
     * platform's manifest tells each permission's protection level.
     */
    private static void grantNormalPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        String android = "http://schemas.android.com/apk/res/android";
        try {
            List<String> requested = Arrays.asList(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            XmlResourceParser platform = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
            while (platform.next() != XmlPullParser.END_DOCUMENT) {
                // A permission with no protectionLevel attribute reads as 0, which is
                // PROTECTION_NORMAL, so it is granted, as Android treats it.
                if (platform.getEventType() == XmlPullParser.START_TAG && platform.getName().equals("permission")
                        && requested.contains(platform.getAttributeValue(android, "name"))
                        && (platform.getAttributeIntValue(android, "protectionLevel", 0) & PermissionInfo.PROTECTION_MASK_BASE)
                                == PermissionInfo.PROTECTION_NORMAL) {
                    shadowOf(app).grantPermissions(platform.getAttributeValue(android, "name"));
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable platform manifest, stops the test here instead of
            // letting it run without the grants.
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method as Dart would and runs the main looper until the reply, for 5 s at most. */
    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        DartExecutor.Reply reply = dart.callFromDart(channel, method, arguments);
        // After 5 s the reply is returned even if its status is still NONE, so the caller sees no
        // answer rather than an exception.
        idleUntil(() -> reply.status != DartExecutor.Reply.Status.NONE, 5000);
        return reply;
    }

    /** Runs the main looper (and lets other threads work) until done, or for at most millis. */
    public static void idleUntil(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Work that is already posted runs before done is checked. The loop is a do-while, so
            // it makes at least one pass even when millis is 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background threads time to post their results back to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends early, so done may still be
                // false on return.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The calls that native code made on Dart on channel, in order. */
    public List<DartExecutor.DartCall> callsToDart(String channel) {
        List<DartExecutor.DartCall> calls = new ArrayList<>();
        for (DartExecutor.DartCall call : dart.getCallsToDart()) {
            if (call.channel.equals(channel)) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** The next activity that was started from the app, or null. */
    public static Intent nextStartedActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Activities started through the application context are recorded on the application, not
        // on the activity.
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Delivers a message with data to the messaging service that the manifest declares, as the push
     * host would (it gives each message an id); answers the service's class.
     */
    public static Class<? extends Service> push(Map<String, String> data) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        Class<? extends Service> type = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
        // Each push gets a fresh random id, so two pushes with the same data are still separate
        // messages.
        intent.putExtra("google.message_id", UUID.randomUUID().toString());
        data.forEach(intent::putExtra);
        deliver(type, intent);
        return type;
    }

    /** Starts service with intent as Android would, and runs the main looper a while. */
    public static void deliver(Class<? extends Service> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1).destroy();
        // done is never true, so this always idles the full 200 ms.
        idleUntil(() -> false, 200);
    }

    /** A map argument as StandardMessageCodec decodes one: key, value, key, value… */
    public static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // An odd count fails on keysAndValues[i + 1], and a key that is not a String fails the
        // cast. A repeated key keeps the later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

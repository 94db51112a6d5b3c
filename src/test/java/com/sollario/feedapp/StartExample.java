package com.sollario.feedapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (README): starts the app and plays the Dart side and the OS for the calls in the
 * system property "calls", one a line: "Channel method {json}", "view viewType {json}" to create a
 * platform view, or "push {json}" to deliver a message with that data to the manifest's messaging
 * service. It prints each reply, each call made back to Dart, each activity started (and starts
 * it, as Android would) and each notification shown. With no calls it prints what MainActivity
 * registered.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** An activity that the app started: how, and from which activity. */
    private static final class Launched {
        final ActivityController<? extends Activity> controller;
        final ShadowActivity.IntentForResult started;
        final Activity starter;
        boolean finished;

        Launched(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult started, Activity starter) {
            this.controller = controller;
            this.started = started;
            this.starter = starter;
        }
    }

    @Test
    public void run() throws Exception {
        DartSide app = new DartSide();
        List<Launched> launched = new ArrayList<>();
        // Blank or unset means no calls: the run only prints the registered channels and view
        // types.
        String calls = System.getProperty("calls", "").trim();
        if (calls.isEmpty()) {
            System.out.println("channels: " + app.dart.getChannels());
            System.out.println("view types: " + app.engine.getPlatformViewsController().getViewTypes());
            return;
        }
        int callsToDart = 0;
        int notifications = 0;
        NotificationManager notificationManager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String line : calls.split("\n")) {
            // A push line splits in two and the others in three, so JSON holding spaces stays one
            // part.
            String[] parts = line.trim().split(" ", line.trim().startsWith("push ") ? 2 : 3);
            // A line of fewer than two words (a blank line, say) is skipped.
            if (parts.length < 2) {
                continue;
            }
            // After a push, parts has at most two entries, so arguments stays null; its JSON is
            // parts[1].
            Object arguments = parts.length > 2 ? decode(new JSONTokener(parts[2]).nextValue()) : null;
            DartExecutor.Reply reply = null;
            if (parts[0].equals("push")) {
                Map<String, String> data = new HashMap<>();
                ((Map<?, ?>) decode(new JSONTokener(parts[1]).nextValue()))
                        .forEach((key, value) -> data.put((String) key, String.valueOf(value)));
                System.out.println("push: delivered to " + DartSide.push(data).getName());
            } else if (parts[0].equals("view")) {
                PlatformView view = app.engine.getPlatformViewsController().createView(parts[1], arguments);
                System.out.println("view " + parts[1] + ": " + view.getView().getClass().getName());
            } else {
                // Only a channel call gets a reply, so after a view or a push the loop below runs
                // until its deadline.
                reply = app.dart.callFromDart(parts[0], parts[1], arguments);
            }
            // Runs the app as Android would, at least once and until the reply or for 5 s (3 s after
            // a push, for its notification): starts each activity that is started, and hands a
            // finished one's result to the activity that started it.
            long end = System.currentTimeMillis() + (reply != null ? 5000 : parts[0].equals("push") ? 3000 : 200);
            do {
                DartSide.idleUntil(() -> false, 50);
                ShadowActivity.IntentForResult started;
                while ((started = shadowOf(app.activity).getNextStartedActivityForResult()) != null) {
                    System.out.println("started: " + started.intent);
                    if (started.intent.getComponent() != null) {
                        Activity starter = app.activity;
                        // The starter is the last launched activity that has not finished, or the
                        // main activity when there is none.
                        for (Launched running : launched) {
                            starter = running.finished ? starter : running.controller.get();
                        }
                        // The component must name a loadable Activity class, or this throws and
                        // ends the run.
                        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                        launched.add(new Launched(Robolectric.buildActivity(type, started.intent).setup(), started, starter));
                    }
                }
                for (Launched running : launched) {
                    // The finished flag makes each activity torn down, and its result delivered,
                    // only once.
                    if (!running.finished && running.controller.get().isFinishing()) {
                        running.finished = true;
                        Activity activity = running.controller.pause().stop().destroy().get();
                        // A plain startActivity records request code -1, so only
                        // startActivityForResult gets a result back.
                        if (running.started.requestCode >= 0) {
                            shadowOf(running.starter).receiveResult(running.started.intent,
                                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                        }
                    }
                }
            } while (System.currentTimeMillis() < end && (reply == null || reply.status == DartExecutor.Reply.Status.NONE));
            if (reply != null) {
                System.out.println(parts[0] + " " + parts[1] + ": " + reply);
            }
            List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
            // The counter lives across lines, so each notification is printed only once.
            for (; notifications < shown.size(); notifications++) {
                Bundle extras = shown.get(notifications).extras;
                System.out.println("notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            List<DartExecutor.DartCall> sent = app.dart.getCallsToDart();
            // As with notifications, each call to Dart is printed once, on the line after which it
            // was seen.
            for (; callsToDart < sent.size(); callsToDart++) {
                System.out.println("to Dart: " + sent.get(callsToDart));
            }
        }
    }

    /** A JSON value as StandardMessageCodec would decode it: HashMap, ArrayList, String, number, Boolean or null. */
    private static Object decode(Object json) throws Exception {
        // Nested objects and arrays are decoded in turn, so {"a":[1,null]} gives {a=[1, null]}.
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(object.get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.get(i)));
            }
            return list;
        }
        // Numbers stay as org.json parsed them, an Integer, Long or Double.
        return json == JSONObject.NULL ? null : json;
    }
}

/*
 * Drives the sign-in plugin from the Dart side through the login activity and the widget activity
 * it opens, checking the widget address it builds and the tokens Dart gets back. signIn runs the
 * shared path and returns the pending reply, and each test picks the method and the widget's
 * result.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PianoTest {

    /** Dart calls method; the login screen opens, shows the Piano ID widget and ends with widgetResult; Android returns to MainActivity. */
    private static DartExecutor.Reply signIn(String method, String expectedScreen, int resultCode, Intent widgetResult) {
        DartSide app = new DartSide();
        // The reply is held while the activities run and is returned only after MainActivity gets
        // the login result, so the tests read it once the whole flow has run.
        DartExecutor.Reply reply = app.dart.callFromDart("PianoPlugin", method,
                DartSide.map("pianoAID", "AID1", "pianoEndPointUrl", "https://sandbox.piano.example"));
        Intent login = DartSide.nextStartedActivity(app.activity);
        // The call must start the login activity itself; any other component fails here before a
        // widget is built.
        assertEquals(PianoActivity.class.getName(), login.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so the widget is already
        // started when this line returns.
        ActivityController<PianoActivity> piano = Robolectric.buildActivity(PianoActivity.class, login).setup();
        Intent widget = shadowOf(piano.get()).getNextStartedActivityForResult().intent;
        // Trace: method "login" gives screen=login and "signup" gives screen=register; the
        // redirect is the scheme plus the AID, with ":" and "/" percent-encoded as %3A and %2F.
        assertEquals("https://sandbox.piano.example/id/?client_id=AID1&screen=" + expectedScreen
                + "&redirect_uri=piano.id.oauth.AID1%3A%2F%2Fsuccess", widget.getDataString());
        shadowOf(piano.get()).receiveResult(widget, resultCode, widgetResult);
        // Waits up to 5 s for the login activity to finish by itself after the widget's result;
        // the assert then fails if it never did.
        DartSide.idleUntil(() -> piano.get().isFinishing(), 5000);
        assertTrue(piano.get().isFinishing());

        // Returns RESULT_OK with no data to MainActivity for the login intent, as Android would on
        // going back.
        shadowOf(app.activity).receiveResult(login, Activity.RESULT_OK, null);
        return reply;
    }

    @Test
    public void loginOpensPianoIdAndAnswersTheTokens() {
        // Only the access and refresh tokens from this query are expected in the answer;
        // expires_in does not appear in it.
        Intent redirect = new Intent().setData(Uri.parse(
                "piano.id.oauth.AID1://success?access_token=A1&refresh_token=R1&expires_in=1900000000"));

        DartExecutor.Reply reply = signIn("login", "login", Activity.RESULT_OK, redirect);

        assertEquals(DartSide.map("accessToken", "A1", "refreshToken", "R1"), reply.value);
    }

    @Test
    public void signupOpensTheRegisterScreenAndACancelledOneAnswersNoTokens() {
        // A cancelled widget with null data still answers a map, with empty strings for both
        // tokens rather than null or an error.
        DartExecutor.Reply reply = signIn("signup", "register", Activity.RESULT_CANCELED, null);

        assertEquals(DartSide.map("accessToken", "", "refreshToken", ""), reply.value);
    }
}

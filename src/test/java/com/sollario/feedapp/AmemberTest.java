package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AmemberTest {

    private LoopbackServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    /** Starts the aMember stand-in and points the app's aMember addresses (its resources) at it. */
    private DartSide startAgainst(LoopbackServer.Handler handler) throws Exception {
        server = LoopbackServer.http(handler);
        Context app = RuntimeEnvironment.getApplication();
        Resources real = app.getResources();
        Resources pointed = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return super.getString(id).replace("https://amember.example.com/", server.url());
            }
        };
        ReflectionHelpers.callInstanceMethod(((ContextWrapper) app).getBaseContext(), "setResources",
                ClassParameter.from(Resources.class, pointed));
        DartSide dart = new DartSide();
        assertEquals(true, dart.call("Amember", "initializeAmember", null).value);
        return dart;
    }

    private static DartExecutor.Reply register(DartSide app) {
        return app.call("Amember", "userRegistration", DartSide.map("publicationGuid", "pub-1",
                "registrationData", "{\"email\": \"reader@example.com\", \"pass\": \"secret\", \"name\": \"\"}"));
    }

    @Test
    public void userRegistrationPostsTheRegistrationWithTheAccessToken() throws Exception {
        DartSide app = startAgainst(request -> request.path.endsWith("/access")
                ? new LoopbackServer.Answer(200, "{\"AccessToken\": \"T1\"}")
                : new LoopbackServer.Answer(201, "{}"));

        DartExecutor.Reply reply = register(app);

        assertEquals("Success", reply.value);
        assertEquals("/api/pub-1/access", server.requests.get(0).path);
        LoopbackServer.Request registration = server.requests.get(1);
        assertEquals("/amember/api2/user/register", registration.path);
        assertEquals("Bearer T1", registration.authorization);
        assertTrue(registration.body.contains("email=reader%40example.com"));
        assertTrue(registration.body.contains("pass=secret"));
        assertTrue(!registration.body.contains("name="));
    }

    @Test
    public void userRegistrationAnswersTheServersReasonOrItsError() throws Exception {
        DartSide app = startAgainst(request -> request.path.endsWith("/access")
                ? new LoopbackServer.Answer(200, "{\"AccessToken\": \"T1\"}")
                : request.body.contains("pass=secret")
                        ? new LoopbackServer.Answer(400, "{\"message\": \"Invalid\", \"hint\": {\"email\": \"Email is already registered\"}}")
                        : new LoopbackServer.Answer(500, ""));

        DartExecutor.Reply rejected = register(app);
        assertEquals("Error", rejected.errorCode);
        assertEquals("Email is already registered", rejected.errorMessage);

        DartExecutor.Reply failed = app.call("Amember", "userRegistration",
                DartSide.map("publicationGuid", "pub-1", "registrationData", "{\"email\": \"reader@example.com\"}"));
        assertEquals("Error", failed.errorCode);
        assertNull(failed.errorMessage);
    }

    @Test
    public void userRegistrationBeforeInitializeAmemberFails() {
        DartExecutor.Reply reply = register(new DartSide());

        assertEquals("Error", reply.errorCode);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.aMember_error_register), reply.errorMessage);
    }

    @Test
    public void purchaseRegistrationRegistersEachReceiptAndTellsDart() throws Exception {
        DartSide app = startAgainst(request -> {
            if (request.path.equals("/amember/api2/products")) {
                return new LoopbackServer.Answer(200, "{\"data\": [{\"title\": \"sku.monthly\", \"product_id\": 7}]}");
            }
            if (request.path.equals("/amember/api2/user/invoice")) {
                return new LoopbackServer.Answer(200, "{\"data\": {\"invoice_id\": 42}}");
            }
            return new LoopbackServer.Answer(200, "{}");
        });

        app.dart.callFromDart("Amember", "purchaseRegistration", DartSide.map("accessToken", "A1",
                "purchaseData", DartSide.map("sku.monthly", "google-token", "sku.unknown", "other-token")));
        DartSide.idleUntil(() -> !app.callsToDart("Amember").isEmpty(), 5000);

        List<DartExecutor.DartCall> calls = app.callsToDart("Amember");
        assertEquals("aMemberPurchaseSuccess", calls.get(0).method);
        assertEquals(DartSide.map("productID", "sku.monthly"), calls.get(0).arguments);
        assertEquals(3, server.requests.size());
        assertEquals("Bearer A1", server.requests.get(0).authorization);
        assertTrue(server.requests.get(1).body.contains("products%5B0%5D%5Bproduct_id%5D=7"));
        assertEquals("/amember/api2/user/invoice/42/charge", server.requests.get(2).path);
        assertEquals("token=google-token", server.requests.get(2).body);
    }
}

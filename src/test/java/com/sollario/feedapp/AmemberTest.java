package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
        // Stays null in tests that never call startAgainst.
        if (server != null) {
            server.close();
        }
    }

    /** Starts the aMember stand-in and points the app's aMember addresses (its resources) at it. */
    private DartSide startAgainst(LoopbackServer.Handler handler) throws Exception {
        server = LoopbackServer.http(handler);
        Context app = RuntimeEnvironment.getApplication();
        Resources real = app.getResources();
        // Every string resource is rewritten, so any aMember address the plugin reads points at
        // the local server.
        Resources pointed = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return super.getString(id).replace("https://amember.example.com/", server.url());
            }
        };
        // Swapped in before the DartSide is built and initializeAmember runs, so both see the
        // redirected addresses.
        ReflectionHelpers.callInstanceMethod(((ContextWrapper) app).getBaseContext(), "setResources",
                ClassParameter.from(Resources.class, pointed));
        DartSide dart = new DartSide();
        // Registration fails unless this has answered true first (see
        // userRegistrationBeforeInitializeAmemberFails).
        assertEquals(true, dart.call("Amember", "initializeAmember", null).value);
        return dart;
    }

    private static DartExecutor.Reply register(DartSide app) {
        // registrationData is a JSON string. Its empty name must be left out of the form body.
        return app.call("Amember", "userRegistration", DartSide.map("publicationGuid", "pub-1",
                "registrationData", "{\"email\": \"reader@example.com\", \"pass\": \"secret\", \"name\": \"\"}"));
    }

    @Test
    public void userRegistrationPostsTheRegistrationWithTheAccessToken() throws Exception {
        // The access endpoint hands out token T1. Every other request gets 201.
        DartSide app = startAgainst(request -> request.path.endsWith("/access")
                ? new LoopbackServer.Answer(200, "{\"AccessToken\": \"T1\"}")
                : new LoopbackServer.Answer(201, "{}"));

        DartExecutor.Reply reply = register(app);

        assertEquals("Success", reply.value);
        // The access token is fetched first, on a path built from publicationGuid.
        assertEquals("/api/pub-1/access", server.requests.get(0).path);
        LoopbackServer.Request registration = server.requests.get(1);
        assertEquals("/amember/api2/user/register", registration.path);
        assertEquals("Bearer T1", registration.authorization);
        // The body is form-encoded, so '@' is sent as %40.
        assertTrue(registration.body.contains("email=reader%40example.com"));
        assertTrue(registration.body.contains("pass=secret"));
        // Empty fields are dropped, not sent as "name=".
        assertTrue(!registration.body.contains("name="));
    }

    @Test
    public void userRegistrationAnswersTheServersReasonOrItsError() throws Exception {
        // With pass=secret the server refuses with a hint. Without it, it answers 500 with an
        // empty body.
        DartSide app = startAgainst(request -> request.path.endsWith("/access")
                ? new LoopbackServer.Answer(200, "{\"AccessToken\": \"T1\"}")
                : request.body.contains("pass=secret")
                        ? new LoopbackServer.Answer(400, "{\"message\": \"Invalid\", \"hint\": {\"email\": \"Email is already registered\"}}")
                        : new LoopbackServer.Answer(500, ""));

        DartExecutor.Reply rejected = register(app);
        assertEquals("Error", rejected.errorCode);
        // The message is taken from the hint's email entry, not the top-level "Invalid".
        assertEquals("Email is already registered", rejected.errorMessage);

        DartExecutor.Reply failed = app.call("Amember", "userRegistration",
                DartSide.map("publicationGuid", "pub-1", "registrationData", "{\"email\": \"reader@example.com\"}"));
        assertEquals("Error", failed.errorCode);
        // A failure without a readable body answers the bare "Error" code with no message.
        assertNull(failed.errorMessage);
    }

    @Test
    public void userRegistrationBeforeInitializeAmemberFails() {
        // A fresh engine on which initializeAmember was never called.
        DartExecutor.Reply reply = register(new DartSide());

        assertEquals("Error", reply.errorCode);
        // The message is the app's registration error string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.aMember_error_register), reply.errorMessage);
    }

    @Test
    public void purchaseRegistrationRegistersEachReceiptAndTellsDart() throws Exception {
        DartSide app = startAgainst(request -> {
            if (request.path.equals("/amember/api2/products")) {
                return new LoopbackServer.Answer(200, "{\"data\": [{\"title\": \"sku.monthly\", \"product_id\": 7},"
                        + " {\"title\": \"sku.yearly\", \"product_id\": 8}]}");
            }
            if (request.path.equals("/amember/api2/user/invoice")) {
                // "products%5B0%5D%5Bproduct_id%5D=7" decodes to "products[0][product_id]=7".
                // Monthly gets invoice 42, yearly gets 43.
                boolean monthly = request.body.contains("products%5B0%5D%5Bproduct_id%5D=7");
                return new LoopbackServer.Answer(200, "{\"data\": {\"invoice_id\": " + (monthly ? 42 : 43) + "}}");
            }
            return new LoopbackServer.Answer(200, "{}");
        });

        app.dart.callFromDart("Amember", "purchaseRegistration", DartSide.map("accessToken", "A1", "purchaseData",
                DartSide.map("sku.monthly", "google-token", "sku.yearly", "yearly-token", "sku.unknown", "other-token")));
        // Registration runs in the background. Waits up to 5000 ms for both calls back to Dart.
        DartSide.idleUntil(() -> app.callsToDart("Amember").size() == 2, 5000);

        // Each product is registered once, in either order: its receipt posted, then its invoice charged.
        List<DartExecutor.DartCall> calls = app.callsToDart("Amember");
        assertEquals(2, calls.size());
        // One products request plus a receipt and a charge for each of the two products: 1 + 2 × 2
        // = 5.
        assertEquals(5, server.requests.size());
        // Request 0 is the products list, sent with the caller's access token.
        assertEquals("Bearer A1", server.requests.get(0).authorization);
        for (int i = 0; i < 2; i++) {
            boolean monthly = calls.get(i).arguments.equals(DartSide.map("productID", "sku.monthly"));
            assertEquals("aMemberPurchaseSuccess", calls.get(i).method);
            assertEquals(DartSide.map("productID", monthly ? "sku.monthly" : "sku.yearly"), calls.get(i).arguments);
            // Call i pairs with requests 1 + 2i and 2 + 2i. For example, i = 1 uses requests 3 and
            // 4. This holds only if each product's two requests are consecutive and in the same
            // order as the Dart calls.
            assertTrue(server.requests.get(1 + 2 * i).body.contains("products%5B0%5D%5Bproduct_id%5D=" + (monthly ? 7 : 8)));
            assertEquals("/amember/api2/user/invoice/" + (monthly ? 42 : 43) + "/charge", server.requests.get(2 + 2 * i).path);
            // The charge body carries the purchase token given for that SKU.
            assertEquals(monthly ? "token=google-token" : "token=yearly-token", server.requests.get(2 + 2 * i).body);
        }
        // Two different products, so no product was reported twice.
        assertNotEquals(calls.get(0).arguments, calls.get(1).arguments);
    }

    @Test
    public void purchaseRegistrationTellsDartNothingWhenTheServerRefusesTheCharge() throws Exception {
        // The invoice is created (44), but its charge is refused with 402.
        DartSide app = startAgainst(request -> request.path.equals("/amember/api2/products")
                ? new LoopbackServer.Answer(200, "{\"data\": [{\"title\": \"sku.annual\", \"product_id\": 9}]}")
                : request.path.endsWith("/charge")
                        ? new LoopbackServer.Answer(402, "{\"message\": \"Payment token rejected\"}")
                        : new LoopbackServer.Answer(200, "{\"data\": {\"invoice_id\": 44}}"));

        app.dart.callFromDart("Amember", "purchaseRegistration",
                DartSide.map("accessToken", "A1", "purchaseData", DartSide.map("sku.annual", "gp-tok-A2")));
        // Waits for the third request, the charge.
        DartSide.idleUntil(() -> server.requests.size() == 3, 5000);
        // Then allows up to 1000 ms for a wrong success call to reach Dart before checking that
        // none came.
        DartSide.idleUntil(() -> !app.callsToDart("Amember").isEmpty(), 1000);

        assertEquals("/amember/api2/user/invoice/44/charge", server.requests.get(2).path);
        assertTrue(app.callsToDart("Amember").isEmpty());
    }
}

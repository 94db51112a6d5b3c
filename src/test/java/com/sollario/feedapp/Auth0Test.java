/*
 * Drives the app's Auth0SDK channel as Dart would under Robolectric, and checks both the calls
 * native code sends back to Dart and the credential state it reports afterwards. Each test makes a
 * DartSide and calls init with a client id and a domain. It then logs in with a password,
 * refreshes, opens Universal Login or logs out. setUp installs DeviceKeyStore and starts an HTTPS
 * LoopbackServer that answers the token endpoint, and tearDown undoes both in reverse order.
 * Password tests point init at that server. Browser tests use the app's own domain and scheme
 * resources so the URIs match its manifest, and browseAndReturn plays out the browser round trip.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.auth0.android.provider.AuthenticationActivity;
import com.auth0.android.provider.RedirectActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class Auth0Test {

    /**
     * Made fresh for each test; its requests list keeps request bodies in arrival order, so index
     * 0 is the password grant and index 1 the refresh grant in
     * reauthRefreshesTheStoredCredentials.
     */
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        // Installed before the server or any client exists and uninstalled last, so every test
        // runs wholly inside it.
        DeviceKeyStore.install();
        // The Auth0 stand-in: its token endpoint knows one user, and the refresh token it gave.
        server = LoopbackServer.https(request -> {
            JSONObject body = new JSONObject(request.body);
            // Only /oauth/token can succeed, and only for password "secret" or refresh token "R1";
            // any other path, password or token falls through to the 403 below.
            if (request.path.equals("/oauth/token") && ("secret".equals(body.optString("password"))
                    || "R1".equals(body.optString("refresh_token")))) {
                // A password grant yields access token A1 and a refresh grant A2, which lets the
                // reauth test tell them apart. Both return refresh token R1, so a later refresh
                // still matches.
                String access = body.has("password") ? "A1" : "A2";
                return new LoopbackServer.Answer(200, "{\"access_token\": \"" + access + "\", \"id_token\": \"I1\","
                        + " \"refresh_token\": \"R1\", \"token_type\": \"Bearer\", \"expires_in\": 86400}");
            }
            // This error_description is the exact string
            // badCredentialsSendLoginFailureAndStoreNothing expects as the failure event's
            // argument.
            return new LoopbackServer.Answer(403, "{\"error\": \"invalid_grant\", \"error_description\": \"Wrong email or password.\"}");
        });
    }

    @After
    public void tearDown() {
        // Closed before DeviceKeyStore is removed, the reverse of setUp's order.
        server.close();
        DeviceKeyStore.uninstall();
    }

    private DartSide init() {
        // Using the server's URL as the domain sends every token request of the client to the
        // handler above.
        return init(server.url());
    }

    private static DartSide init(String domain) {
        DartSide app = new DartSide();
        // init must answer true straight away: the reply value is read with no waiting.
        assertEquals(true, app.call("Auth0SDK", "init", DartSide.map("auth0clientid", "client-1",
                "auth0domain", domain)).value);
        return app;
    }

    /** The app's Auth0 domain or scheme, as its resources (and its manifest's callback filter) have them. */
    private static String appsOwn(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static List<String> eventsToDart(DartSide app) {
        // Keeps only method names, in the order native code sent them, so tests can assert the
        // exact event sequence.
        return app.callsToDart("Auth0SDK").stream().map(call -> call.method).collect(Collectors.toList());
    }

    private static void logIn(DartSide app, String password) {
        // The outcome comes back as a call from native code to Dart rather than in a reply, so the
        // helper polls for the first such call for up to 10 seconds.
        app.dart.callFromDart("Auth0SDK", "loginWithUsernamePassword", DartSide.map("username", "reader@example.com", "password", password));
        DartSide.idleUntil(() -> !app.callsToDart("Auth0SDK").isEmpty(), 10000);
    }

    /** A browser that can show Universal Login (with no Custom Tabs service), as the device has one. */
    private static void installBrowser() {
        // Making the Custom Tabs service unbindable leaves the plain browser as the only way
        // Universal Login can open.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        // Both schemes are accepted, so Auth0's https authorize and logout pages resolve to this
        // activity.
        filter.addDataScheme("https");
        filter.addDataScheme("http");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    /**
     * The page that Auth0 opened in the browser; the browser then opens the app's callback, which
     * Android resolves to RedirectActivity, and that hands it back to Auth0's activity.
     */
    private static Uri browseAndReturn(DartSide app) {
        // The app must have started AuthenticationActivity, and the page it will show is read from
        // that intent's extra.
        Intent intent = DartSide.nextStartedActivity(app.activity);
        assertEquals(AuthenticationActivity.class.getName(), intent.getComponent().getClassName());
        Uri page = intent.getParcelableExtra(AuthenticationActivity.EXTRA_AUTHORIZE_URI);
        // setup runs create, start and resume, which is where the authentication activity hands
        // the page to the browser.
        ActivityController<AuthenticationActivity> authentication =
                Robolectric.buildActivity(AuthenticationActivity.class, intent).setup();
        // The callback is taken from the page's returnTo parameter, which the logout page carries,
        // and is marked browsable as a browser would mark it.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("returnTo")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(callback, 0);
        // Exactly one handler, RedirectActivity, must match; this proves the manifest's filter
        // accepts the app's scheme and domain.
        assertEquals(List.of(RedirectActivity.class.getName()),
                handlers.stream().map(handler -> handler.activityInfo.name).collect(Collectors.toList()));
        Activity redirected = Robolectric.buildActivity(RedirectActivity.class,
                callback.setClassName(handlers.get(0).activityInfo.packageName, RedirectActivity.class.getName())).create().get();
        // RedirectActivity forwards the callback as its next started activity. Pausing, delivering
        // that as a new intent and resuming mirrors Android bringing AuthenticationActivity back
        // with the result.
        authentication.pause().newIntent(DartSide.nextStartedActivity(redirected)).resume();
        return page;
    }

    @Test
    public void initConfiguresTheClientWithNoStoredCredentials() {
        DartSide app = init();

        // With nothing stored both calls report the string "false", not a boolean; only
        // checkIfValidCredentials adds an errorMessage.
        assertEquals(DartSide.map("hasValidCredentials", "false"), app.call("Auth0SDK", "hasValidCredentials", null).value);
        assertEquals(DartSide.map("hasValidCredentials", "false", "errorMessage", "No valid credentials found"),
                app.call("Auth0SDK", "checkIfValidCredentials", null).value);
    }

    @Test
    public void loginWithUsernamePasswordSendsTheTokensAndStoresThem() throws Exception {
        DartSide app = init();

        logIn(app, "secret");

        // The first call to Dart carries the tokens; "token" holds the ID token I1, not the access
        // token.
        DartExecutor.DartCall success = app.callsToDart("Auth0SDK").get(0);
        assertEquals("Auth0LoginSuccess", success.method);
        Map<?, ?> tokens = (Map<?, ?>) success.arguments;
        assertEquals("I1", tokens.get("token"));
        assertEquals("A1", tokens.get("accessToken"));
        assertEquals("R1", tokens.get("refreshToken"));
        // The password grant must name the username, the Username-Password-Authentication realm
        // and the client id given to init.
        JSONObject request = new JSONObject(server.requests.get(0).body);
        assertEquals("reader@example.com", request.getString("username"));
        assertEquals("Username-Password-Authentication", request.getString("realm"));
        assertEquals("client-1", request.getString("client_id"));

        assertEquals(DartSide.map("hasValidCredentials", "true"), app.call("Auth0SDK", "hasValidCredentials", null).value);
        // Once stored, checkIfValidCredentials returns the tokens under auth0-prefixed keys
        // instead of the error message.
        Map<?, ?> stored = (Map<?, ?>) app.call("Auth0SDK", "checkIfValidCredentials", null).value;
        assertEquals("A1", stored.get("auth0AccessToken"));
        assertEquals("R1", stored.get("auth0RefreshToken"));
    }

    @Test
    public void badCredentialsSendLoginFailureAndStoreNothing() {
        DartSide app = init();

        logIn(app, "wrong");

        // A rejected password gives exactly one event, and its argument is the server's
        // error_description as a plain string.
        assertEquals(List.of("Auth0LoginFailure"), eventsToDart(app));
        assertEquals("Wrong email or password.", app.callsToDart("Auth0SDK").get(0).arguments);
        assertEquals(DartSide.map("hasValidCredentials", "false"), app.call("Auth0SDK", "hasValidCredentials", null).value);
    }

    @Test
    public void reauthRefreshesTheStoredCredentials() throws Exception {
        DartSide app = init();
        logIn(app, "secret");

        // reauth replies true at once; the renewed tokens arrive later as the second call to Dart,
        // after the login success.
        assertEquals(true, app.call("Auth0SDK", "reauth", null).value);
        DartSide.idleUntil(() -> app.callsToDart("Auth0SDK").size() > 1, 10000);

        Map<?, ?> renewed = (Map<?, ?>) app.callsToDart("Auth0SDK").get(1).arguments;
        assertEquals("A2", renewed.get("accessToken"));
        // fromReauth "true" marks this success as coming from reauth, and A2 proves the refresh
        // grant was used.
        assertEquals("true", renewed.get("fromReauth"));
        assertEquals("refresh_token", new JSONObject(server.requests.get(1).body).getString("grant_type"));
    }

    @Test
    public void loginWithAuth0LogsOutThenOpensUniversalLogin() {
        installBrowser();
        // The app's own domain replaces the server here, so the authorize and callback URIs match
        // what the manifest filters.
        DartSide app = init(appsOwn(R.string.com_auth0_domain));

        // loginWithAuth0 logs out first: the first browser page is /v2/logout, and only after its
        // callback does the authorize page open.
        app.dart.callFromDart("Auth0SDK", "loginWithAuth0", DartSide.map("auth0scheme", appsOwn(R.string.com_auth0_scheme),
                "auth0audience", "https://api.example.com/", "auth0Issuer", null));
        Uri logoutPage = browseAndReturn(app);
        assertEquals("/v2/logout", logoutPage.getPath());
        // Auth0LogoutSuccess must reach Dart before the login page is started.
        DartSide.idleUntil(() -> !app.callsToDart("Auth0SDK").isEmpty(), 5000);
        assertEquals(List.of("Auth0LogoutSuccess"), eventsToDart(app));

        Intent login = DartSide.nextStartedActivity(app.activity);
        Uri loginPage = login.getParcelableExtra(AuthenticationActivity.EXTRA_AUTHORIZE_URI);
        assertTrue(loginPage.toString().startsWith("https://" + appsOwn(R.string.com_auth0_domain) + "/authorize?"));
        assertEquals("https://api.example.com/userinfo", loginPage.getQueryParameter("audience"));
        assertEquals("client-1", loginPage.getQueryParameter("client_id"));
        assertTrue(loginPage.getQueryParameter("scope").startsWith("openid profile offline_access"));
        assertEquals(appsOwn(R.string.com_auth0_scheme) + "://" + appsOwn(R.string.com_auth0_domain)
                + "/android/com.sollario.feedapp/callback", loginPage.getQueryParameter("redirect_uri"));
    }

    @Test
    public void logoutWithAuth0ClearsTheCredentials() {
        installBrowser();
        // init targets the server so the password login can succeed, while logoutWithAuth0 gets
        // the app's domain and scheme.
        DartSide app = init();
        logIn(app, "secret");

        app.dart.callFromDart("Auth0SDK", "logoutWithAuth0", DartSide.map("auth0clientid", "client-1",
                "auth0domain", appsOwn(R.string.com_auth0_domain), "auth0scheme", appsOwn(R.string.com_auth0_scheme)));
        browseAndReturn(app);
        DartSide.idleUntil(() -> app.callsToDart("Auth0SDK").size() > 1, 5000);

        // Events arrive in order: the login success, then the logout success once the callback
        // returns.
        assertEquals(List.of("Auth0LoginSuccess", "Auth0LogoutSuccess"), eventsToDart(app));
        assertEquals(DartSide.map("hasValidCredentials", "false"), app.call("Auth0SDK", "hasValidCredentials", null).value);
        // Unlike loginWithAuth0, logging out starts nothing after the browser round trip.
        assertNull(DartSide.nextStartedActivity(app.activity));
    }
}

/*
 * Bridges a Flutter method channel named "Auth0SDK" to the Auth0 Android SDK. onMethodCall builds
 * the Auth0 account, API client and secure credential store on "init", then runs browser login and
 * logout, username-password login, silent re-authentication or credential checks. Credential
 * checks answer the pending Flutter result directly. Login and logout outcomes go back to Dart as
 * separate channel calls posted on the main-thread handler: Auth0LoginSuccess, Auth0LoginFailure,
 * Auth0UserCancelled, Auth0LogoutSuccess and Auth0LogoutFailure. The engine attach creates the
 * static channel, and the activity attach registers the handler and supplies the activity. "init"
 * must succeed before any call that touches credentialsManager or apiClient.
 */
package com.sollario.feedapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.authentication.storage.SecureCredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.Callback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves as plugin, call handler and activity listener. The channel and handler are
 * static, so they are shared by every instance in the process.
 */
public class Auth0ServicePlugin  implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private static final String TAG = "Auth0SDK";
    //Flutter channels
    public static MethodChannel channel;
    /**
     * Main-looper handler created in createLauncher, so it stays null until an activity attaches.
     * Every posting site checks for null and drops its notification rather than failing.
     */
    private static Handler handler;

    private static final String CHANNEL_NAME = "Auth0SDK";

    /**
     * Holds the attached activity, not the application context. It is nulled on every activity
     * detach, so "init" builds its credential store only while an activity is attached.
     */
    private Context ctx;
    private Activity mActivity;
    private EventChannel.EventSink eventSink;

    //Auth0 Variables
    private Auth0 auth0;
    /**
     * Stays null until "init" receives both a client id and a domain. Methods that use it
     * dereference it without a null check.
     */
    private SecureCredentialsManager credentialsManager;
    private AuthenticationAPIClient apiClient;

    /**
     * Scope requested by browser login and passed again when reauthenticate asks the store for
     * credentials.
     */
    private static final String SCOPE = "openid profile offline_access email acs_cookie acs_cookie_secure acs_cpn PINK SCRIP MTI ROSE INV GNCS";


    private String clientId;
    private String domain;

    /**
     * The context argument is ignored here. Only the channel is created, and no call handler is
     * set until createLauncher runs on activity attach.
     */
    private void init(BinaryMessenger messenger, Context context) {
        channel = new MethodChannel(messenger, CHANNEL_NAME);
    }
    /**
     * Runs on the first activity attach and on every reattach after a configuration change. It
     * re-registers this instance as the call handler, replaces the handler and points both ctx and
     * mActivity at the new activity.
     */
    private void createLauncher(Activity ctx) {
        channel.setMethodCallHandler(this);
        handler = new Handler(Looper.getMainLooper());
        this.ctx = ctx;
        mActivity = ctx;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Catches only what is thrown synchronously while dispatching and reports it through
        // result.error, with the method name as the message and the throwable as the details.
        // Failures inside later SDK callbacks never reach this catch.
        try {
            switch (call.method) {
                case "init":
                    clientId = call.argument("auth0clientid");
                    domain = call.argument("auth0domain");
                    // If either argument is missing, the Auth0 objects keep their earlier values
                    // (null on a first call), yet the call still answers true.
                    if(clientId != null && domain != null) {
                        auth0 = new Auth0(clientId, domain);
                        apiClient = new AuthenticationAPIClient(auth0);
                        credentialsManager = new SecureCredentialsManager(ctx, apiClient, new SharedPreferencesStorage(ctx));
                    }
                    result.success(true);
                    break;
                case "loginWithAuth0":
                    Log.d("Auth0","Auth0");

                    String auth0audience = call.argument("auth0audience");
                    String auth0scheme = call.argument("auth0scheme");
                    String auth0domain = call.argument("auth0domain");
                    String auth0clientid = call.argument("auth0clientid");
                    String auth0Issuer = call.argument("auth0Issuer");

                    // Starts a browser logout and chains a browser login after it. The outcome
                    // reaches Dart only through the channel events, not through this result.
                    loginAfterLogout(auth0scheme,auth0audience, auth0Issuer);
                    break;

                case "logoutWithAuth0":
                    String clientid = call.argument("auth0clientid");
                    String domain1 = call.argument("auth0domain");
                    String scheme = call.argument("auth0scheme");
                    // Replaces the shared auth0 with one built from the given id and domain, so a
                    // later login uses this account too.
                    if(scheme != null) {
                        auth0 = new Auth0(clientid, domain1);
                        logout(scheme, null);
                    }
                    break;
                case "reauth":
                    // Answers true at once. The renewed credentials arrive later as
                    // Auth0LoginSuccess with fromReauth set.
                    reauthenticate();
                    result.success(true);
                    break;

                case "checkIfValidCredentials":
                    // Answers with a map that includes the tokens and expiry when stored
                    // credentials can be read, or the "false" failure map otherwise.
                    checkValidCredentials(result);
                    break;
                case "hasValidCredentials":
                    // Answers with the validity flag alone and does not read the tokens.
                    hasValidCredentials(result);
                    break;

                case "loginWithUsernamePassword":
                    String username = call.argument("username");
                    String password = call.argument("password");
                    if(username != null && password != null) {
                        loginWithUsernamePassword(username, password);
                    }
                    break;


                    // Unknown method names fall through without answering the result.
                    default:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.error("IOException encountered", call.method, e);
        }
    }

    /**
     * The boolean becomes the string "true" or "false" through concatenation, so Dart receives a
     * map of strings.
     */
    private void hasValidCredentials(@NonNull MethodChannel.Result result) {
        Map<String, String> map = new HashMap<>();
        boolean hasValidCredentials = credentialsManager.hasValidCredentials();
        map.put("hasValidCredentials", hasValidCredentials+"");
        result.success(map);
    }
    private void checkValidCredentials(@NonNull MethodChannel.Result result) {
        // Reads the tokens only when the store reports valid credentials. The SDK callbacks post
        // their answer to the main handler, while the else branch answers immediately on the
        // calling thread.
        if(credentialsManager.hasValidCredentials()) {
            credentialsManager.getCredentials(new Callback<Credentials, CredentialsManagerException>() {

                @Override
                public void onSuccess(Credentials credentials) {
                    Log.e("REAuth0RefreshToken: ", " - " + (credentials.getRefreshToken() != null));
                    Log.e("REAuth0AccessToken:", " - " + (credentials.getAccessToken() != null));
                    Map<String, String> map = new HashMap<>();
                    map.put("hasValidCredentials", "true");
                    map.put("auth0AccessToken", credentials.getAccessToken());
                    map.put("auth0IdToken", credentials.getIdToken());
                    map.put("auth0RefreshToken", credentials.getRefreshToken());
                    // The expiry is sent as the string form of the credentials' expiry date.
                    map.put("expiresAt", credentials.getExpiresAt().toString());
                    handler.post(() -> result.success(map));

                }

                @Override
                public void onFailure(CredentialsManagerException error) {
                    handler.post(() -> onInValidCredentialsFound(result,error.getMessage()));
                }
            });
        } else {
           onInValidCredentialsFound(result, "No valid credentials found");
        }
    }

    /**
     * Failure is still answered through result.success with "hasValidCredentials" set to "false",
     * so Dart tells the cases apart by the flag and reads "errorMessage" for the reason.
     */
    private void onInValidCredentialsFound(@NonNull MethodChannel.Result result, String message) {
        Map<String, String> map = new HashMap<>();
        map.put("hasValidCredentials", "false");
        map.put("errorMessage", message);
        result.success(map);
    }

    /**
     * Login starts only after logout succeeds and only when both audience and scheme are non-null.
     * If logout fails, the chain ends here, and Dart learns of it only through Auth0LogoutFailure
     * sent by logout.
     */
    private void loginAfterLogout(String scheme, String audience, String auth0Issuer) {
        logout(scheme, new Callback<Void, AuthenticationException>() {
            @Override
            public void onSuccess(Void payload) {
                if(audience != null && scheme != null) {
                    login(scheme, audience, auth0Issuer);
                }
            }

            @Override
            public void onFailure(@NonNull AuthenticationException error) {

            }
        });
    }
    /**
     * On success, stored credentials are cleared first. Then, on the main thread, Dart receives
     * Auth0LogoutSuccess before the optional callback runs, so a chained login always starts after
     * that event.
     */
    private void logout(String scheme, Callback<Void, AuthenticationException> logInCallBack) {
        WebAuthProvider.logout(auth0)
                .withScheme(scheme)
                .start(mActivity, new Callback<Void, AuthenticationException>() {
                    @Override
                    public void onSuccess(Void v) {

                        try {
                            // If clearing throws, the outer catch skips both the Dart event and
                            // the chained callback.
                            credentialsManager.clearCredentials();
                            if (handler != null) {
                                handler.post(() -> {
                                    try {
                                        if (channel != null) {
                                            channel.invokeMethod("Auth0LogoutSuccess", v);
                                        }
                                        if(logInCallBack != null) {
                                            logInCallBack.onSuccess(v);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull AuthenticationException e) {
                        Log.e(TAG, e.toString());

                        try {
                            if (handler != null) {
                                handler.post(() -> {
                                    try {
                                        if (channel != null) {
                                            channel.invokeMethod("Auth0LogoutFailure", e.getLocalizedMessage());
                                        }
                                        if(logInCallBack != null) {
                                            logInCallBack.onFailure(e);
                                        }
                                    } catch (Throwable e2) {
                                        e2.printStackTrace();
                                    }
                                });
                            }
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds a browser login against the current auth0 with the given scheme and SCOPE. Any
     * exception thrown while building or starting the login is printed and not reported to Dart.
     */
    private void login(String scheme, String auth0audience, String auth0Issuer) {
        try {
            WebAuthProvider.Builder login = WebAuthProvider.login(auth0)
                    .withScheme(scheme)
                    .withScope(SCOPE);
            if(auth0audience != null && !auth0audience.equals("")){
                // An audience ending in "/" gets "userinfo" appended, so "x/" is sent as
                // "x/userinfo". Any other non-empty audience is sent unchanged, and an empty one
                // adds no audience.
                if(auth0audience.endsWith("/")){
                    auth0audience+="userinfo";
                    login.withAudience(auth0audience);
                } else {
                    login.withAudience(auth0audience);
                }
            }
            // The ID-token issuer check is overridden only when a non-empty issuer is passed.
            if(auth0Issuer != null && !auth0Issuer.equals("")){
                login.withIdTokenVerificationIssuer(auth0Issuer);
            }
            // Both outcomes go through the shared handlers, with fromReauth false, so browser and
            // password logins look the same to Dart.
            login.start(mActivity, new Callback<Credentials, AuthenticationException>() {
                @Override
                public void onFailure(@NonNull AuthenticationException e) {
                    authFailure(e);
                }

                @Override
                public void onSuccess(@NonNull Credentials credentials) {
                    authSuccess(credentials, false);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Uses the fixed database connection "Username-Password-Authentication". The result goes
     * through authSuccess or authFailure, which save the credentials and post to the main handler.
     */
    private void loginWithUsernamePassword(String username, String password) {
        apiClient.login(username, password, "Username-Password-Authentication")
                .start(new Callback<Credentials, AuthenticationException>() {
                    @Override
                    public void onSuccess(Credentials credentials) {
                        authSuccess(credentials, false);
                    }

                    @Override
                    public void onFailure(AuthenticationException e) {
                        authFailure(e);
                    }
                });
    }

    /**
     * Asks the secure store for credentials with SCOPE and a minimum time-to-live of 0. A failure
     * reported through the callback is only logged, so Dart gets no event in that case.
     */
    private void reauthenticate() {
        try {
            credentialsManager.getCredentials(SCOPE, 0, new Callback<Credentials, CredentialsManagerException>() {

                 @Override
                 public void onSuccess(Credentials credentials) {
                     authSuccess(credentials, true);
                 }

                 @Override
                 public void onFailure(CredentialsManagerException error) {
                     Log.e("Auth0SDK", "Auth0 ERROR: " + error.getMessage());
                 }
             });
        } catch (CredentialsManagerException e) {
            if (e.isDeviceIncompatible()) {
                //Device is incompatible
                try {
                    CredentialsManager credentialsManager =
                            new CredentialsManager(apiClient, new SharedPreferencesStorage(ctx));

                    credentialsManager.getCredentials(new Callback<Credentials, CredentialsManagerException>() {
                        @Override
                        public void onSuccess(Credentials credentials) {
                            authSuccess(credentials, true);
                        }

                        @Override
                        public void onFailure(CredentialsManagerException error) {
                            Log.e("Auth0SDK", "Auth0 ERROR: " + error.getMessage());

                        }
                    });
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the credentials to the secure store before notifying Dart, so a later
     * checkIfValidCredentials sees them. The map names the ID token "token", unlike "auth0IdToken"
     * in checkValidCredentials. "fromReauth" is present only when true.
     */
    private void authSuccess(Credentials credentials, boolean fromReauth) {
        credentialsManager.saveCredentials(credentials);
        Log.d("Auth0SDK", "authSuccess");
        try {
            if (handler != null) {
                handler.post(() -> {
                    try {
                        if (channel != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", credentials.getIdToken());
                            map.put("accessToken", credentials.getAccessToken());
                            map.put("refreshToken", credentials.getRefreshToken());
                            map.put("expiresAt", credentials.getExpiresAt().toString());
                            if(fromReauth) {
                                map.put("fromReauth", "true");
                            }
                            channel.invokeMethod("Auth0LoginSuccess", map);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void authFailure(AuthenticationException e) {
       Log.d("Auth0SDK", e.getDescription());

        // A cancelled login is recognised by the error code "a0.authentication_canceled", compared
        // ignoring case. Cancellation is sent as Auth0UserCancelled and every other failure as
        // Auth0LoginFailure, both carrying the error description.
        if (e != null && e.getCode() != null && e.getCode().equalsIgnoreCase("a0.authentication_canceled")) {
            if (handler != null) {
                handler.post(() -> {
                    try {
                        if (channel != null) {
                            channel.invokeMethod("Auth0UserCancelled", e.getDescription());
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                });
            }
        } else {
            try {
                if (handler != null) {
                    handler.post(() -> {
                        try {
                            if (channel != null) {
                                channel.invokeMethod("Auth0LoginFailure", e.getDescription());
                            }
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    });
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        init(binding.getBinaryMessenger(),binding.getApplicationContext());
    }

    /**
     * Clears the static channel. Callbacks already posted then see null and skip their Dart call.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        createLauncher(binding.getActivity());
    }

    /**
     * Drops the activity references until onReattachedToActivityForConfigChanges restores them
     * through createLauncher.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        mActivity = null;
        ctx = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        createLauncher(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivity() {
        // Drops the activity references, while the handler, channel and Auth0 objects are kept.
        mActivity = null;
        ctx = null;
    }
}

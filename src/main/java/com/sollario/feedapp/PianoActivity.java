/*
 * Runs a Piano ID sign-in or registration flow and stores the resulting tokens in private shared
 * preferences before closing. onCreate first configures the Piano ID client from intent extras and
 * then registers the activity-result launcher. After that it either parses a token from a Piano ID
 * URI carried as the intent data or launches the sign-in screen. Both paths end in handleToken,
 * which writes the tokens and finishes the activity. A null sign-in result finishes the activity
 * directly.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.sollario.reader_sdk.component.threading.PSThreadManager;

import io.piano.android.id.PianoId;
import io.piano.android.id.PianoIdAuthResultContract;
import io.piano.android.id.PianoIdCallback;
import io.piano.android.id.PianoIdClient;
import io.piano.android.id.PianoIdException;
import io.piano.android.id.facebook.FacebookOAuthProvider;
import io.piano.android.id.google.GoogleOAuthProvider;
import io.piano.android.id.models.PianoIdAuthFailureResult;
import io.piano.android.id.models.PianoIdAuthSuccessResult;
import io.piano.android.id.models.PianoIdToken;

public class PianoActivity extends AppCompatActivity {

    /**
     * Intent extra keys read by attemptPianoSetup; both must hold non-empty strings or the Piano
     * ID client is not initialised.
     */
    public static final String PIANO_ID = "pianoId";
    public static final String PIANO_ENDPOINT_URL = "pianoEndPointUrl";

    /**
     * Boolean extra that switches the launched widget from login to register; it is read only when
     * no Piano ID URI is present.
     */
    public static final String IS_SIGNUP = "isSignUp";

    /**
     * Assigned in initialiseResultListener during onCreate and used by setupPiano, so registration
     * has to happen before the launch.
     */
    ActivityResultLauncher<PianoIdClient.SignInContext> authResult;

    /**
     * Persists the access token, refresh token and expiry timestamp under the "pianoToken"
     * preferences file; a null token skips the write, but the activity still finishes.
     */
    private void handleToken(PianoIdToken token) {
        try{
            if (token != null) {
                boolean isFederated = token.emailConfirmationRequired;
                SharedPreferences settings = getSharedPreferences("pianoToken", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("accessToken", token.accessToken);
                editor.putString("refreshToken", token.refreshToken);
                editor.putLong("expiresIn", token.expiresInTimestamp);
                // commit writes synchronously and returns only once the values are stored, so the
                // tokens are persisted before finish runs.
                editor.commit();
            }
            finish();
        }catch (Throwable tr){tr.printStackTrace();}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano);

        // Must run before setupPiano, since both the URI parse and the sign-in launch use the
        // Piano ID client configured here.
        attemptPianoSetup();

        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why it sits in onCreate ahead of the launch.
        initialiseResultListener();

        setupPiano();

    }

    private void setupPiano() {
        try{
            Uri pianoIdUri = getIntent().getData();
            // A Piano ID URI as the intent data means the activity was opened by a redirect back
            // from sign-in, so the token is parsed from it and no new sign-in is launched.
            if (PianoId.isPianoIdUri(pianoIdUri)) {
                PianoId.parsePianoIdToken(pianoIdUri, PianoIdCallback.asResultCallback(new PianoIdCallback<PianoIdToken>() {
                    @Override
                    public void onSuccess(PianoIdToken token) {
                        handleToken(token);
                    }

                    @Override
                    public void onFailure(@NonNull PianoIdException exception) {
                    }
                }));
                return;
            }

            // Example: extras with isSignUp true give "register"; missing extras or false keep
            // "login".
            String widget = "login";
            if(getIntent() != null
                    && getIntent().getExtras() != null
                    && getIntent().getExtras().getBoolean(IS_SIGNUP, false)
            ){widget = "register";}
            authResult.launch(PianoId.signIn().widget(widget));

        }catch (Throwable tr){tr.printStackTrace();}
    }

    private void attemptPianoSetup() {
        try {
            String pianoId = "";
            String endPointUrl = "";

            Intent intent = getIntent();
            if(intent != null && getIntent().getExtras() != null){
                pianoId = getIntent().getExtras().getString(PIANO_ID,"");
                endPointUrl = getIntent().getExtras().getString(PIANO_ENDPOINT_URL,"");
            }
            if(!TextUtils.isEmpty(pianoId) && !TextUtils.isEmpty(endPointUrl)){
                PianoId.init(endPointUrl, pianoId)
                        .with(new GoogleOAuthProvider())
                        .with(new FacebookOAuthProvider());
            }

        }catch (Exception e){e.printStackTrace();}
    }

    private void initialiseResultListener() {
        // The result is cast to the success or failure subtype according to isSuccess, so each
        // branch relies on the contract returning the matching class.
        authResult = registerForActivityResult(new PianoIdAuthResultContract(), result -> {
            try{
                if (result == null) {
                    finish();
                } else if (result.isSuccess()) {
                    PianoIdAuthSuccessResult successResult = (PianoIdAuthSuccessResult) result;
                    // The token write is handed to PSThreadManager instead of running inline in
                    // the result callback.
                    PSThreadManager.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                handleToken(successResult.getToken());
                            }catch (Throwable tr){tr.printStackTrace();}
                        }
                    });
                } else {
                    PianoIdAuthFailureResult failureResult = (PianoIdAuthFailureResult) result;
                    failureResult.getException().printStackTrace();
                }
            }catch (Throwable tr){tr.printStackTrace();}
        });
    }
}

// Stand-in for the Piano ID SDK (not served): opens the hosted sign-in widget and reads the
// redirect URI that it returns with.
package io.piano.android.id;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import io.piano.android.id.models.PianoIdAuthFailureResult;
import io.piano.android.id.models.PianoIdAuthResult;
import io.piano.android.id.models.PianoIdAuthSuccessResult;
import io.piano.android.id.models.PianoIdToken;

public class PianoIdAuthResultContract extends ActivityResultContract<PianoIdClient.SignInContext, PianoIdAuthResult> {

    @Override
    public Intent createIntent(Context context, PianoIdClient.SignInContext input) {
        return new Intent(Intent.ACTION_VIEW, input.client.widgetUri(input.widget));
    }

    /** Null when the user left the widget; otherwise the tokens of the redirect, or its error. */
    @Override
    public PianoIdAuthResult parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null) {
            return null;
        }
        PianoIdToken token = PianoId.parseToken(intent.getData());
        if (token != null) {
            return new PianoIdAuthSuccessResult(token);
        }
        String error = intent.getData().getQueryParameter("error");
        return new PianoIdAuthFailureResult(new PianoIdException(error != null ? error : "Sign-in failed"));
    }
}

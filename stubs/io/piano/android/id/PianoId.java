// Stand-in for the Piano ID SDK (not served): the client set up by init, its hosted sign-in widget
// (see PianoIdAuthResultContract) and the tokens that a Piano ID redirect URI carries.
package io.piano.android.id;

import android.net.Uri;

import io.piano.android.id.models.PianoIdToken;

public final class PianoId {
    private static PianoIdClient sClient;

    public static PianoIdClient init(String endpoint, String aid) {
        sClient = new PianoIdClient(endpoint, aid);
        return sClient;
    }

    public static PianoIdClient.SignInContext signIn() {
        if (sClient == null) {
            throw new IllegalStateException("Piano ID is not initialised");
        }
        return sClient.signIn();
    }

    /** A redirect back from Piano ID: scheme piano.id.oauth.&lt;aid&gt;. */
    public static boolean isPianoIdUri(Uri uri) {
        return uri != null && uri.getScheme() != null && uri.getScheme().startsWith(PianoIdClient.REDIRECT_SCHEME_PREFIX);
    }

    /** Reads the tokens from a redirect URI: access_token, refresh_token, expires_in, email_confirmation_required. */
    public static void parsePianoIdToken(Uri uri, PianoIdCallback<PianoIdToken> callback) {
        PianoIdToken token = parseToken(uri);
        if (token != null) {
            callback.onSuccess(token);
        } else {
            String error = uri != null ? uri.getQueryParameter("error") : null;
            callback.onFailure(new PianoIdException(error != null ? error : "No token in " + uri));
        }
    }

    static PianoIdToken parseToken(Uri uri) {
        String accessToken = uri != null && uri.isHierarchical() ? uri.getQueryParameter("access_token") : null;
        if (accessToken == null || accessToken.isEmpty()) {
            return null;
        }
        PianoIdToken token = new PianoIdToken();
        token.accessToken = accessToken;
        token.refreshToken = uri.getQueryParameter("refresh_token");
        String expires = uri.getQueryParameter("expires_in");
        token.expiresInTimestamp = expires != null ? Long.parseLong(expires) : 0L;
        token.emailConfirmationRequired = uri.getBooleanQueryParameter("email_confirmation_required", false);
        return token;
    }
}

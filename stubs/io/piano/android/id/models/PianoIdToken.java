// Stand-in for the Piano ID SDK (not served).
package io.piano.android.id.models;

public class PianoIdToken {
    public String accessToken;
    public String refreshToken;
    public long expiresInTimestamp;
    public boolean emailConfirmationRequired;
}

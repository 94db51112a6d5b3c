// Stand-in for the Piano ID SDK (not served).
package io.piano.android.id.models;

public class PianoIdAuthSuccessResult extends PianoIdAuthResult {
    private final PianoIdToken token;

    public PianoIdAuthSuccessResult(PianoIdToken token) {
        this.token = token;
    }

    public PianoIdToken getToken() {
        return token;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }
}

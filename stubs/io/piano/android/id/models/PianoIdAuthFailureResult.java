// Stand-in for the Piano ID SDK (not served).
package io.piano.android.id.models;

import io.piano.android.id.PianoIdException;

public class PianoIdAuthFailureResult extends PianoIdAuthResult {
    private final PianoIdException exception;

    public PianoIdAuthFailureResult(PianoIdException exception) {
        this.exception = exception;
    }

    public PianoIdException getException() {
        return exception;
    }

    @Override
    public boolean isSuccess() {
        return false;
    }
}

// Stand-in for the Piano ID SDK (not served): the outcome of a sign-in.
package io.piano.android.id.models;

public abstract class PianoIdAuthResult {
    public abstract boolean isSuccess();
}

// Stand-in for the Piano ID SDK (not served).
package io.piano.android.id;

public interface PianoIdCallback<T> {
    void onSuccess(T data);

    void onFailure(PianoIdException exception);

    static <T> PianoIdCallback<T> asResultCallback(PianoIdCallback<T> callback) {
        return callback;
    }
}

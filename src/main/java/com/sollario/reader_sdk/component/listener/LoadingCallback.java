/*
 * Callback for a load: told whether it succeeded, or given the failure.
 */
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

public interface LoadingCallback {
    void loaded(boolean success);

    void failed(ContentException exception);
}

/*
 * The callback of an access check, plus the reasons such a check can give for refusing access.
 */
package com.sollario.reader_sdk.component.security;

import android.content.Context;

import com.sollario.downloads.components.BaseError;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told whether an access check passed.
 */
public interface ISecurityCheckListener {

    enum ACCESS_RESPONSE implements BaseError {
        NOT_LOGGED_IN, NO_SUBSCRIPTION, LIMIT_REACHED, LOCKED;

        @Override
        public String getUserMsg(Context context) {
            // The user message is the constant's own name, such as "NO_SUBSCRIPTION"; the context
            // is not used.
            return name();
        }
    }

    void success();

    void failed(ContentException exception);
}

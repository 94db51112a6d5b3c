package com.sollario.downloads.components;

import android.content.Context;

/**
 * An error code carried by the downloads and reader errors; enums implement it.
 */
public interface BaseError {

    /**
     * An enum supplies name() itself, so an implementing enum needs no code for it.
     */
    String name();

    /**
     * The message to show the user for this error.
     */
    String getUserMsg(Context context);
}

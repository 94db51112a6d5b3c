/*
 * Static access to private SharedPreferences files, using the context of the reader manager
 * instance.
 */
package com.sollario.reader_sdk.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.reader_sdk.ReaderManagerInstance;

/**
 * The reader's shared preferences, by file name.
 */
public class ReaderPreferences {

    private ReaderPreferences() {
    }

    /**
     * The reader manager instance must already exist, because the context is taken from it.
     */
    public static SharedPreferences getPrefs(String name) {
        return ReaderManagerInstance.getInstance().getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void addPref(SharedPreferences prefs, String key, boolean value) {
        // apply updates the in-memory value at once and writes it to disk in the background,
        // without reporting failure.
        prefs.edit().putBoolean(key, value).apply();
    }
}

package com.sollario.feedapp;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands data too large for an Intent to the activity that is started next, in memory.
 */
public class ExtendedDataHolder {
    private static final ExtendedDataHolder instance = new ExtendedDataHolder();

    /**
     * An entry is kept after getExtra reads it. Only a put under the same name replaces it.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public static ExtendedDataHolder getInstance() {
        return instance;
    }

    public void putExtra(String name, Object object) {
        extras.put(name, object);
    }

    /**
     * Returns null for a name never put, and the caller must cast the result.
     */
    public Object getExtra(String name) {
        return extras.get(name);
    }
}

package com.sollario.feedapp.metering;

import java.util.HashMap;

/**
 * The metering map of the app: the pages viewed ("<editionGuid><pageNumber>" to the edition guid)
 * and the metering flags, kept for the whole process.
 */
public class MeteringSingleton {
    private static MeteringSingleton sInstance;

    private HashMap<String, String> mMeteringMap = new HashMap<>();

    private MeteringSingleton() {
    }

    public static synchronized MeteringSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new MeteringSingleton();
        }
        return sInstance;
    }

    public synchronized HashMap<String, String> setMeteringMap(HashMap<String, String> meteringMap) {
        // A null map becomes an empty one, so getMeteringHashMap never returns null. A given map
        // is kept as is, so the caller's later changes show up here.
        mMeteringMap = meteringMap == null ? new HashMap<>() : meteringMap;
        return mMeteringMap;
    }

    public synchronized HashMap<String, String> getMeteringHashMap() {
        // Returns the map itself, not a copy.
        return mMeteringMap;
    }

    public synchronized void put(String key, String value) {
        mMeteringMap.put(key, value);
    }

    public synchronized int getMapLength() {
        return mMeteringMap.size();
    }
}

package com.sollario.subscriptionservice.subscription.component;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ServiceStaticUtils {

    /** The items of a JSON array as strings, in order; an ArrayList, empty for null. */
    public static List<String> jsonArrayToStringList(JSONArray array) {
        // A new list on every call, so the caller may change it.
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Items that are not strings come back as their text, so 5 becomes "5".
                list.add(array.optString(i));
            }
        }
        return list;
    }
}

package com.sollario.reader_sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.utilities.Consts;

public final class PSUtils {

    private PSUtils() { }

    public static boolean isDebug() {
        return Consts.isDebug;
    }

    public static void displayToast(Context context, String message) {
        displayToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the toast on the UI thread, from whichever thread it is called.
     */
    public static void displayToast(final Context context, final String message, final int duration) {
        PSThreadManager.getInstance().submitOnUiThread(() -> Toast.makeText(context, message, duration).show());
    }

    /**
     * Joins two ids into one, e.g. the two pages of a spread.
     */
    public static String insertSeparator(String first, String second) {
        // For example, "4" and "5" give "4_5". An "_" already inside an id is kept as it is.
        return first + "_" + second;
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    /**
     * The url without its "lm" (last modified) query parameter of the given value.
     */
    public static String stripLastModified(String url, String lm) {
        String param = "lm=" + lm;
        // The "&" form runs before the "?" form. For "a?lm=5&x=1" this leaves "a?x=1" rather than
        // "a&x=1". For "a?x=1&lm=5" it gives "a?x=1", and for "a?lm=5" it gives "a".
        return url.replace("&" + param, "").replace(param + "&", "").replace("?" + param, "");
    }

    /**
     * True when the context belongs to an activity that has been destroyed.
     */
    public static boolean isDestroyed(Context context) {
        // Wrappers such as a themed view context are unwrapped until an Activity is reached. A
        // context that is not a wrapper, like the application, gives false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /**
     * JSONObject.optString gives "null" for a JSON null: that, and a missing value, become "".
     */
    public static String verify(String value) {
        // Only the exact lowercase "null" is mapped. "NULL" or " null" pass through unchanged.
        return value == null || "null".equals(value) ? "" : value;
    }

    /**
     * The slots whose group changed between the two, by position, with the new group; both must
     * have the same size.
     */
    public static Map<Integer, Object> getDifference(PageGroups oldGroups, PageGroups newGroups) {
        Map<Integer, Object> changes = new HashMap<>();
        for (int i = 0; i < newGroups.size(); i++) {
            // If the old list is shorter, every extra new slot counts as changed. Slots that exist
            // only in the old list are never reported.
            if (i >= oldGroups.size() || !newGroups.get(i).equals(oldGroups.get(i))) {
                changes.put(i, newGroups.get(i));
            }
        }
        return changes;
    }

    /**
     * Options for loading a publication's editions: its id, and whether only downloaded ones.
     */
    public static ContentOptions createDefaultPublicationContentOptions(String uniqueId, boolean downloaded) {
        ContentOptions options = new ContentOptions();
        options.uniqueId = uniqueId;
        options.pageType = "edition";
        options.downloaded = downloaded;
        return options;
    }
}

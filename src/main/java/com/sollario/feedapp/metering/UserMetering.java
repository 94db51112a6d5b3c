/*
 * Limits how many distinct pages of an edition a reader may open, tracking them in the map held by
 * MeteringSingleton. checkAccess installs a listener, then passes the edition JSON to
 * deserializeJsonObject. That method builds a key from the edition guid and each viewed page
 * number and hands it to canAddItemToHashMap. A page already in the map is allowed; a new page is
 * stored with the guid as its value until the guid's entry count equals maxPageCount. At that
 * point the page is saved as lastPage, and the listener sets the metering flag and closes the
 * reader. All state is static and shared by every caller.
 */
package com.sollario.feedapp.metering;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.sollario.feedapp.PageEventListener;
import com.sollario.reader_sdk.ReaderManagerInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMetering {
    private static boolean meteringBoolean = false;
    private static final String TAG = "MyActivity";
    /**
     * Must be set before pages are checked. At its default of 0, with the listener installed and
     * no stored entries for the edition, the first new page already fires the event.
     */
    public static int maxPageCount;
    /**
     * Only installed by checkAccess; while it is null, new pages are always stored and the limit
     * is never enforced.
     */
    private static PageEventListener mPageEventListener;
    public static boolean meteringEnabled = false;
    public static boolean hasMetering = false;
    public static boolean hasExceded;
    public static boolean getMeteringBoolean() {
        return meteringBoolean;
    }
    public static void setMyMeteringBoolean(boolean bool) {
        meteringBoolean = bool;
    }
    public static void setOnEventListener(PageEventListener listener) {
        mPageEventListener = listener;
    }

    /**
     * Strictly greater: with a max of 5, five pages give false and six give true. The parameter
     * hides the static field of the same name.
     */
    public static Boolean exceedsMaxPageCount(int maxPageCount, int myPageCount) {
        return myPageCount > maxPageCount;
        }

    public static void checkAccess(JSONObject sollaRioEditionList, final AppCompatActivity activity) {
        try {
            // Installed before deserializing, so a limit reached by this very edition can already
            // fire the event.
            UserMetering.setOnEventListener(new PageEventListener() {
                @Override
                public void onEvent() {
                    UserMetering.setMyMeteringBoolean(true);
                    // The flag is stored as the string true in the shared map under meteringBool.
                    MeteringSingleton.getInstance().put("meteringBool", String.valueOf(meteringBoolean));
                    ReaderManagerInstance.getInstance().killReader(activity);
                }
            });
            UserMetering.deserializeJsonObject(sollaRioEditionList);
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    public static HashMap<String, String> convertMapString(String mapString) {
        try {
            // Drops the first and last character, then splits. For example {p1:E, p2:E} becomes
            // p1:E and  p2:E, and each pair is split on the colon and trimmed, giving p1 to E and
            // p2 to E.
            String cleanString = mapString.substring(1, mapString.length()-1);
            String[] keyValuePairs = cleanString.split(",");
            HashMap<String, String> meteringMap = new HashMap<String, String>();
            for(String pair : keyValuePairs)
            {
                String[] entry = pair.split(":");
                // A pair without a colon makes entry[1] throw, which is caught and turns the whole
                // result into null.
                meteringMap.put(entry[0].trim(), entry[1].trim());
            }
            return meteringMap;
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return null;
    }

    public static HashMap<String, String> setHashMap(String meteringMap) {
        try {
            // Null or empty input installs a fresh empty map. Otherwise the parsed map is
            // installed, and that is null when parsing failed.
            if (meteringMap == null || meteringMap.isEmpty()) {
                Log.d(TAG, "NEW Map");
                return MeteringSingleton.getInstance().setMeteringMap(new HashMap<String,String>());

            } else {
                Log.d(TAG, "existing Map");

                return MeteringSingleton.getInstance().setMeteringMap(convertMapString(meteringMap));
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return null;
    }

    //This method will get the Json object and deserialize it.
    //We want to collect the edition guid and the pages viewed.
    //Each viewed page is checked against the metering map
    //This deserialized data will be parsed based on the length
    //If the array list is greater than 1 them there are multiple responses so parse each one else there is only one response
    public static void deserializeJsonObject(JSONObject sollaRioJsonEdition) {
        Log.d(TAG, MeteringSingleton.getInstance().getMeteringHashMap().toString());
        try {
            // Re-parsing the string form builds a separate JSONObject, so the caller's object is
            // only read.
            JSONObject jsonObject = new JSONObject(sollaRioJsonEdition.toString());
            // A missing editionguid or pagesViewed key throws JSONException, which is logged and
            // leaves the map unchanged.
            String editionGuid = jsonObject.get("editionguid").toString();
            JSONArray array = jsonObject.getJSONArray("pagesViewed");
            // Written before any page is checked, so the stored flag reflects its value before
            // this edition's pages are counted.
            MeteringSingleton.getInstance().put("meteringBool", String.valueOf(meteringBoolean));

            // A one-element array takes the else branch and is handled exactly as the loop would
            // handle it. An empty array makes getString(0) throw JSONException, which is logged.
            if (array.length() > 1) {
                for (int i = 0; i < array.length(); i++) {
                    // Key example: guid E and page 7 give E7, while the value stored is just E.
                    String key = editionGuid + array.getString(i);
                    // getInt also accepts numeric strings, so entries may be numbers or digit
                    // strings.
                    int index = array.getInt(i);
                    canAddItemToHashMap(key, editionGuid, index);
                }
            } else {
                String key = editionGuid + array.getString(0);
                int index = array.getInt(0);
                canAddItemToHashMap(key, editionGuid, index);
            }
        } catch(JSONException e) {
            Log.d(TAG, e.toString());

        }
    }

    //This method logs "ALLOW" if the key is already in the Hashmap
    //Otherwise it fires the event when the edition's page count has reached maxPageCount, or stores the page
    public static void canAddItemToHashMap(String key, String value, int pageNumber) {
        try {
            // A page seen before is allowed again and never counted twice.
            if (MeteringSingleton.getInstance().getMeteringHashMap().containsKey(key)) {
                io.flutter.Log.d(TAG, "ALLOW");
            } else if (mPageEventListener != null && countEditionEntries(value) == maxPageCount) {
                Log.d(TAG, String.valueOf(pageNumber));
                // Records the page that hit the limit before the listener runs.
                MeteringSingleton.getInstance().put("lastPage", String.valueOf(pageNumber));
                mPageEventListener.onEvent();
                io.flutter.Log.d(TAG, "EXIT");
            } else {
                MeteringSingleton.getInstance().put(key, value);
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    //This method counts the hashmap entries whose value contains the edition guid
    public static int countEditionEntries(String editionGuid) {
        // Scans every value in the shared map and matches by substring. If the scan throws, the
        // count reached so far is returned.
        int counter = 0;
        try {
            for (Map.Entry<String, String> entry : MeteringSingleton.getInstance().getMeteringHashMap().entrySet()) {
                if (entry.getValue().contains(editionGuid)) {
                    counter++;
                }
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return counter;
    }
}

// Stand-in for the headless consent SDK (not served under this package). There is no consent
// server: startSDK takes domain data with a domain URL and a GUID domain id (which may end in
// "-test") and serves the five standard cookie categories C0001-C0005 for it; C0001, strictly
// necessary, is always on. The banner and the preference centre are plain views added to the
// activity given, each button tagged with its word and each category's switch with its id. A
// choice is kept per category; each category whose status changed is broadcast in the app under
// its id, with the status (1 given, 0 not) in the int extra "OTT_EVENT_STATUS", then
// "OTConsentUpdated" is.
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    private static final String TAG = "OTPublishersHeadlessSDK";
    private static final String NECESSARY = "C0001";
    private static final List<String> CATEGORIES = Arrays.asList(NECESSARY, "C0002", "C0003", "C0004", "C0005");
    private static int logLevel = Log.ERROR;

    private final Context context;
    private final SharedPreferences store;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OTEventListener listener;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
        store = preferences(context);
    }

    public static void enableOTSDKLog(int level) {
        logLevel = level;
    }

    public void addEventListener(OTEventListener listener) {
        this.listener = listener;
    }

    /** The views go into the activity that showBannerUI or showPreferenceCenterUI is given. */
    public void setupUI(AppCompatActivity activity, int uiType) {
    }

    /** This stand-in writes no log file. */
    public void writeLogsToFile(boolean writeLogs, boolean overwrite) {
    }

    public void startSDK(String domainUrl, String domainId, String language, JSONObject profileParams,
            boolean fragmentSupport, OTCallback callback) {
        handler.post(() -> {
            if (TextUtils.isEmpty(domainUrl) || domainId == null
                    || !domainId.matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}(-test)?")) {
                log("No domain data for " + domainUrl + " " + domainId);
                callback.onFailure(new OTResponse("No domain data for " + domainUrl + " " + domainId, null));
                return;
            }
            store.edit().putString("downloadedCountry", country()).apply();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("domainURL", domainUrl);
            data.put("domainId", domainId);
            data.put("language", language);
            data.put("categories", new JSONArray(CATEGORIES));
            log("Domain data " + data);
            callback.onSuccess(new OTResponse("Domain data downloaded", new JSONObject(data).toString()));
        });
    }

    /** 1 or 0 as the category's consent is given or not; -1 for an unknown category. */
    public int getConsentStatusForGroupId(String groupId) {
        return CATEGORIES.contains(groupId) ? store.getInt(groupId, NECESSARY.equals(groupId) ? 1 : 0) : -1;
    }

    public Location getLastUserConsentedLocation() {
        return location("consentedCountry");
    }

    public Location getLastDataDownloadedLocation() {
        return location("downloadedCountry");
    }

    /** 1 once the banner or the preference centre has been shown, else 0. */
    public int isBannerShown(Context context) {
        return preferences(context).getInt("bannerShown", 0);
    }

    public void showBannerUI(AppCompatActivity activity) {
        show(activity, false);
    }

    public void showPreferenceCenterUI(AppCompatActivity activity) {
        show(activity, true);
    }

    private void show(AppCompatActivity activity, boolean preferenceCenter) {
        store.edit().putInt("bannerShown", 1).apply();
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText(preferenceCenter ? "Privacy preference centre" : "This app uses cookies");
        title.setTextColor(Color.BLACK);
        view.addView(title);
        Map<String, CompoundButton> switches = new LinkedHashMap<>();
        if (preferenceCenter) {
            for (String category : CATEGORIES) {
                Switch consent = new Switch(activity);
                consent.setText(category);
                consent.setTag(category);
                consent.setChecked(getConsentStatusForGroupId(category) == 1);
                consent.setEnabled(!NECESSARY.equals(category));
                consent.setOnCheckedChangeListener((button, checked) ->
                        listener.onPreferenceCenterPurposeConsentChanged(category, checked ? 1 : 0));
                switches.put(category, consent);
                view.addView(consent);
            }
        }
        addButton(view, "Accept all", () -> {
            if (preferenceCenter) {
                listener.onPreferenceCenterAcceptAll();
            } else {
                listener.onBannerClickedAcceptAll();
            }
            close(view, preferenceCenter, statuses(switches, true));
        });
        addButton(view, "Reject all", () -> {
            if (preferenceCenter) {
                listener.onPreferenceCenterRejectAll();
            } else {
                listener.onBannerClickedRejectAll();
            }
            close(view, preferenceCenter, statuses(switches, false));
        });
        if (preferenceCenter) {
            addButton(view, "Confirm my choices", () -> {
                listener.onPreferenceCenterConfirmChoices();
                close(view, true, statuses(switches, null));
            });
        } else {
            addButton(view, "Cookie settings", () -> {
                ((ViewGroup) view.getParent()).removeView(view);
                listener.onHideBanner();
                show(activity, true);
            });
        }
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (preferenceCenter) {
            listener.onShowPreferenceCenter(new OTUIDisplayReason("Preference centre requested"));
        } else {
            listener.onShowBanner(new OTUIDisplayReason("Banner requested"));
        }
    }

    /** Each category's status: C0001 on, the others as all says, or as their switch is when all is null. */
    private static Map<String, Integer> statuses(Map<String, CompoundButton> switches, Boolean all) {
        Map<String, Integer> statuses = new LinkedHashMap<>();
        for (String category : CATEGORIES) {
            boolean on = NECESSARY.equals(category) || (all == null ? switches.get(category).isChecked() : all);
            statuses.put(category, on ? 1 : 0);
        }
        return statuses;
    }

    private void close(View view, boolean preferenceCenter, Map<String, Integer> statuses) {
        SharedPreferences.Editor editor = store.edit().putString("consentedCountry", country());
        for (Map.Entry<String, Integer> status : statuses.entrySet()) {
            if (store.getInt(status.getKey(), -1) != status.getValue()) {
                context.sendBroadcast(new Intent(status.getKey()).setPackage(context.getPackageName())
                        .putExtra("OTT_EVENT_STATUS", status.getValue().intValue()));
            }
            editor.putInt(status.getKey(), status.getValue());
        }
        editor.apply();
        context.sendBroadcast(new Intent("OTConsentUpdated").setPackage(context.getPackageName()));
        ((ViewGroup) view.getParent()).removeView(view);
        if (preferenceCenter) {
            listener.onHidePreferenceCenter();
        } else {
            listener.onHideBanner();
        }
        listener.allSDKViewsDismissed(preferenceCenter ? "Preference centre closed" : "Banner closed");
    }

    private static void addButton(LinearLayout view, String word, Runnable onClick) {
        Button button = new Button(view.getContext());
        button.setText(word);
        button.setTag(word);
        button.setOnClickListener(clicked -> onClick.run());
        view.addView(button);
    }

    private String country() {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getCountry();
    }

    private Location location(String key) {
        String country = store.getString(key, null);
        return country != null ? new Location("", country) : null;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("ot_headless_sdk", Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (logLevel <= Log.INFO) {
            Log.i(TAG, message);
        }
    }

    /** Where the user was, as the device's locale tells it (no region within a country is known). */
    public static final class Location {
        public final String state;
        public final String country;

        Location(String state, String country) {
            this.state = state;
            this.country = country;
        }
    }
}

// Stand-in for the Sourcepoint CMP library (not served). There is no consent server: a campaign
// that the config holds applies where the activity's locale country asks for it (GDPR in the EEA
// and the UK, CCPA in the US). The message and the privacy manager are plain views, tagged with
// their campaign, with one button per choice (tagged with its ActionType), handed to the client's
// onUIReady. A choice is kept per account, property and campaign; a campaign that applies shows
// its message until one is made.
package com.sourcepoint.cmplibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.ActionType;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import java.util.Arrays;
import java.util.List;

public class SpConsentLib {
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "CY", "CZ",
            "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT",
            "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK");

    private final SpConfig config;
    private final Activity activity;
    private final SharedPreferences choices;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpClient client;

    public SpConsentLib(SpConfig config, Activity activity, SpClient client) {
        this.config = config;
        this.activity = activity;
        this.client = client;
        choices = activity.getSharedPreferences("sp_consent_choices", Context.MODE_PRIVATE);
    }

    /** Shows the message of the first campaign that applies with no choice made; else the consents are ready. */
    public void loadMessage() {
        handler.post(() -> {
            for (CampaignType type : config.campaigns.keySet()) {
                if (applies(type) && !choices.contains(key(type))) {
                    show(type, type + " consent message", ActionType.ACCEPT_ALL, ActionType.REJECT_ALL);
                    return;
                }
            }
            consentReady();
        });
    }

    /**
     * useGroupPmIfAvailable is ignored here; the library uses it to open the property group's
     * privacy manager when there is one.
     */
    public void loadPrivacyManager(String pmId, PMTab pmTab, CampaignType campaignType, boolean useGroupPmIfAvailable) {
        handler.post(() -> show(campaignType, campaignType + " privacy manager " + pmId + ": " + pmTab,
                ActionType.ACCEPT_ALL, ActionType.REJECT_ALL, ActionType.PM_DISMISS));
    }

    public void showView(View view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        client = null;
    }

    private boolean applies(CampaignType type) {
        String country = ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0).getCountry();
        return config.campaigns.containsKey(type)
                && (type == CampaignType.GDPR ? GDPR_COUNTRIES.contains(country) : country.equals("US"));
    }

    private String key(CampaignType type) {
        return config.accountId + "/" + config.propertyName + "/" + type;
    }

    private void show(CampaignType type, String text, ActionType... actions) {
        if (client == null) {
            return;
        }
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        view.setTag(type);
        TextView title = new TextView(activity);
        title.setText(text);
        title.setTextColor(Color.BLACK);
        view.addView(title);
        for (ActionType action : actions) {
            Button button = new Button(activity);
            button.setText(action.label);
            button.setTag(action);
            button.setOnClickListener(clicked -> {
                if (client != null) {
                    carryOut(view, type, client.onAction(view, new ConsentAction(action)).getActionType());
                }
            });
            view.addView(button);
        }
        client.onUIReady(view);
    }

    private void carryOut(View view, CampaignType type, ActionType action) {
        if (action != ActionType.PM_DISMISS) {
            choices.edit().putString(key(type), action.name()).apply();
        }
        client.onUIFinished(view);
        if (action != ActionType.PM_DISMISS) {
            consentReady();
        }
    }

    private void consentReady() {
        if (client == null) {
            return;
        }
        SPConsents consents = new SPConsents(applies(CampaignType.GDPR), applies(CampaignType.CCPA));
        client.onConsentReady(consents);
        client.onSpFinished(consents);
    }
}

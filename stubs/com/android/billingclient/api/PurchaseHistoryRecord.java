// Stand-in for Google Play Billing 5 (not served): a past purchase, in the JSON of a Purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    /**
     * Accepts malformed JSON, unlike Play Billing's constructor, which throws; getSkus then
     * returns empty.
     */
    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public ArrayList<String> getSkus() {
        try {
            return new ArrayList<>(Collections.singletonList(new JSONObject(originalJson).optString("productId")));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}

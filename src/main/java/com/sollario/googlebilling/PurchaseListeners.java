package com.sollario.googlebilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Collection;

/** The callbacks of GoogleBillingManager. */
public class PurchaseListeners {

    /** The end of a purchase flow: the purchase, or null when none was made. */
    public interface OnIabPurchaseFinishedListener {
        /**
         * The result carries the status; check it before trusting purchase.
         */
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        /**
         * The arguments come purchase first, the reverse of onIabPurchaseFinished.
         */
        void onConsumeFinished(Purchase purchase, BillingResult result);

        void failed();
    }

    public interface QueryInventoryFinishedListener {
        /**
         * The code is a plain int, not a BillingResult.
         */
        void onQueryInventoryFinished(int resultCode, Collection<SkuDetails> skuDetails);
    }
}

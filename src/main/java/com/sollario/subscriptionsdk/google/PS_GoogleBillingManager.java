/*
 * Google Play billing for the subscription manager, passing each call to one GoogleBillingManager,
 * which holds the queried product details and the purchases it has read. purchase needs the
 * product's SkuDetails from an earlier query, and a consumable is consumed after a successful buy.
 * isOwned and getSubscriptionProducts read the helper's purchase map.
 */
package com.sollario.subscriptionsdk.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sollario.googlebilling.GoogleBillingManager;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;
import java.util.HashMap;

/** Google Play billing, through GoogleBillingManager. */
public class PS_GoogleBillingManager extends PS_BillingManager {

    private final GoogleBillingManager mGooglePurchaseHelper = new GoogleBillingManager();

    public GoogleBillingManager getGooglePurchaseHelper() {
        return mGooglePurchaseHelper;
    }

    @Override
    public void setup(Context context, Listeners.CompleteFailedListener listener) {
        mGooglePurchaseHelper.init(context, listener);
    }

    @Override
    public void refreshPurchases(Listeners.CompleteFailedListener listener) {
        mGooglePurchaseHelper.updatePurchases(listener);
    }

    /** The product must have been queried before, so that its details are known. */
    @Override
    public void purchase(Activity activity, String sku, final boolean consumable, final PS_Misc.PurchaseListener listener) {
        SkuDetails details = mGooglePurchaseHelper.getSkuDetails(sku);
        if (details == null) {
            listener.onPurchaseFail();
            return;
        }
        // Only an OK result with a purchase in the PURCHASED state counts as success, so a pending
        // purchase is reported to the listener as a failure.
        mGooglePurchaseHelper.purchaseItem(activity, details, (result, purchase) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase != null
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (consumable) {
                    // Consumed without a listener, so the success below is reported without
                    // waiting for the consume to finish.
                    mGooglePurchaseHelper.consumeAsync(purchase, null);
                }
                PS_PurchaseReceipt receipt = new PS_PurchaseReceipt();
                // The receipt names the first sku of the purchase.
                receipt.productId = purchase.getSkus().get(0);
                receipt.token = purchase.getPurchaseToken();
                receipt.orderId = purchase.getOrderId();
                listener.onPurchaseSuccess(receipt);
            } else {
                listener.onPurchaseFail();
            }
        }, null);
    }

    @Override
    public boolean isOwned(String sku) {
        HashMap<String, Purchase> purchases = mGooglePurchaseHelper.getPurchases(sku);
        // A null map and an empty map both mean not owned.
        return purchases != null && !purchases.isEmpty();
    }

    @Override
    public ArrayList<PS_SubscriptionProduct> getSubscriptionProducts() {
        ArrayList<PS_SubscriptionProduct> products = new ArrayList<>();
        for (String sku : mGooglePurchaseHelper.getPurchases().keySet()) {
            SkuDetails details = mGooglePurchaseHelper.getSkuDetails(sku);
            // A purchase whose details were never queried is left out, since its type is unknown.
            if (details != null && BillingClient.ProductType.SUBS.equals(details.getType())) {
                products.add(new PS_SubscriptionProduct(sku));
            }
        }
        return products;
    }
}

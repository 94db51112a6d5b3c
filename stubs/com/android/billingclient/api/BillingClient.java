// Stand-in for Google Play Billing 5 (not served): a client of the Play Store, which here is an
// unpaid store. It sells only the products that a test puts in it (putProduct), the user owns only
// the purchases that a test puts there (putPurchase), and a purchase flow ends cancelled unless a
// test has set the purchase that it ends with (setNextPurchase); clear() empties the store.
// Answers come on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String SUBS = ProductType.SUBS;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static Purchase sNextPurchase;

    /** The store sells this product. */
    public static synchronized void putProduct(SkuDetails product) {
        sProducts.put(product.getSku(), product);
    }

    /** The user owns this purchase. */
    public static synchronized void putPurchase(Purchase purchase) {
        sPurchases.add(purchase);
    }

    /** The next purchase flow for this purchase's product is paid, and ends with it. */
    public static synchronized void setNextPurchase(Purchase purchase) {
        sNextPurchase = purchase;
    }

    public static synchronized void clear() {
        sProducts.clear();
        sPurchases.clear();
        sNextPurchase = null;
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks nothing, unlike Play Billing, whose build throws when no listener is set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private static synchronized String typeOf(Purchase purchase) {
        SkuDetails product = sProducts.get(purchase.getSkus().get(0));
        return product != null ? product.getType() : null;
    }

    private static synchronized List<Purchase> owned(String type) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : sPurchases) {
            // A purchase whose product was never put has no type, so no query in this stub ever
            // reports it.
            if (type.equals(typeOf(purchase))) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    private static synchronized Purchase ownedByToken(String token, boolean remove) {
        for (Purchase purchase : sPurchases) {
            if (purchase.getPurchaseToken().equals(token)) {
                if (remove) {
                    sPurchases.remove(purchase);
                }
                return purchase;
            }
        }
        return null;
    }

    /**
     * Always succeeds on a later main-loop turn and never reports a disconnect, unlike the real
     * client, which binds to the Play Store service.
     */
    public void startConnection(BillingClientStateListener listener) {
        mMain.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * A fixed answer: OK for subscriptions and ERROR for any other feature, whatever the device's
     * Play Store supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.ERROR);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails product = sProducts.get(sku);
                if (product != null && product.getType().equals(params.type)) {
                    found.add(product);
                }
            }
        }
        mMain.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = owned(params.productType);
        mMain.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    /**
     * Lists only purchases still held, so consumed ones drop out, unlike Play Billing, whose
     * history keeps consumed purchases.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>();
        for (Purchase purchase : owned(skuType)) {
            history.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        }
        mMain.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), history));
    }

    /** Shows the store's purchase screen; the user pays only for a purchase a test has set. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no screen is shown; the outcome arrives only through the
        // purchases-updated listener.
        Purchase paid = null;
        synchronized (BillingClient.class) {
            if (sNextPurchase != null && sNextPurchase.getSkus().contains(params.skuDetails.getSku())) {
                paid = sNextPurchase;
                sNextPurchase = null;
                sPurchases.add(paid);
            }
        }
        Purchase purchase = paid;
        mMain.post(() -> {
            if (purchase != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            } else {
                mPurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ownedByToken(params.purchaseToken, false);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        mMain.post(() -> listener.onAcknowledgePurchaseResponse(
                result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ERROR)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ownedByToken(params.purchaseToken, true);
        mMain.post(() -> listener.onConsumeResponse(
                result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ERROR), params.purchaseToken));
    }
}

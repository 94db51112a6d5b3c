/*
 * Wraps the Play Billing client to connect, load product details, start purchases, acknowledge and
 * consume them, and work out when subscriptions renew. After init connects, checkForBillingSupport
 * sets isReady, and every query gives up early while it is false. Product details are cached in
 * mSkuDetails and owned purchases in mPurchases. handlePurchase records a purchase, and
 * getExpiryDate later reads both maps to project a renewal time. Results come back through
 * callbacks: the purchases-updated listener for the purchase flow, and CompleteFailedListener or
 * QueryInventoryFinishedListener for queries.
 */
package com.sollario.googlebilling;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sollario.googlebilling.models.ExpiryDateDataM;
import com.sollario.googlebillingv3sdk.R;
import com.sollario.utilities.Listeners;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Not thread-confined by design: the maps are plain HashMaps written from billing callbacks, so
 * callers should touch them from the same thread the billing library delivers results on.
 */
public class GoogleBillingManager {

    private static final String TAG = GoogleBillingManager.class.getSimpleName();

    /**
     * Set only by checkForBillingSupport after a successful connection. While false, purchasing,
     * consuming and every query fail fast through their listeners.
     */
    protected boolean isReady = false;

    /**
     * Cache keyed by SKU id. It only grows: queryProducts puts entries and nothing in the shown
     * code removes them.
     */
    protected HashMap<String, SkuDetails> mSkuDetails = new HashMap<>();
    /**
     * Two-level map: the first SKU of a purchase, then its order id, then the Purchase. A purchase
     * seen again with the same order id replaces the earlier entry.
     */
    protected HashMap<String, HashMap<String, Purchase>> mPurchases = new HashMap<>();
    /**
     * Holds the listener of the most recent purchaseItem call. Every later purchase update,
     * including ones not started by that call, is reported to it.
     */
    protected PurchaseListeners.OnIabPurchaseFinishedListener mPurchaseListener;
    protected PurchasesUpdatedListener mPurchasesUpdatedListener;
    protected AcknowledgePurchaseResponseListener mAcknowledgePurchaseListener;
    protected String mPurchaseExtras;

    /**
     * When true, period parsing swaps real years, months, weeks and days for a few minutes, so
     * subscription expiry can be exercised quickly.
     */
    protected boolean isTestMode = false;
    /**
     * Enables verbose logging only; it does not change any result.
     */
    protected boolean isDevelopMode = false;
    /**
     * Only ever switched to true, by checkForBillingSupport. It decides whether SUBS queries are
     * made at all.
     */
    protected boolean isSubscriptionsSupported = false;

    protected BillingClient mBillingClient;

    /**
     * Builds the client and connects asynchronously. The listener fires once setup and the first
     * purchase refresh are done. failed is reported when connection, readiness or setup throws; a
     * failed purchase refresh still reports complete.
     */
    public void init(final Context context, final Listeners.CompleteFailedListener listener) {
        try {
            // These must be created before the builder below, because the client is bound to
            // mPurchasesUpdatedListener at build time and handlePurchase uses the acknowledge
            // listener.
            mPurchasesUpdatedListener = getPurchasesUpdatedListener();
            mAcknowledgePurchaseListener = getAcknowledgePurchaseListener();

            // Both flags come from boolean resources, so they are fixed per build variant and read
            // once per init.
            isTestMode = context.getResources().getBoolean(R.bool.payment_testmode);
            isDevelopMode = context.getResources().getBoolean(R.bool.payment_devmode);

            // Pending purchases are enabled, so handlePurchase can see purchases in the PENDING
            // state as well as PURCHASED.
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(mPurchasesUpdatedListener).build();

            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    try {
                        // Anything other than OK ends init with failed and leaves isReady false.
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // This must run before the purchase refresh, because queryPurchases
                            // checks isReady and updateSubscriptions checks
                            // isSubscriptionsSupported, and both flags are set here.
                            checkForBillingSupport();
                            if(isReady){
                                Log.i(TAG, "[Init] Checking purchases...");
                                updatePurchases(new Listeners.CompleteFailedListener() {
                                    @Override
                                    public void complete() {
                                        try{
                                            Log.i(TAG, "[Init] Purchase check complete");
                                            if(listener != null) listener.complete();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failed() {
                                        try{
                                            // A failed purchase refresh still counts as a
                                            // completed init, so the caller can go on with an
                                            // empty purchase cache.
                                            if(listener != null) listener.complete();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else if(listener != null) listener.failed();
                        }else if(listener != null) listener.failed();
                    }catch (Exception e){
                        e.printStackTrace();

                        if(listener != null) listener.failed();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();

            if(listener != null) listener.failed();
        }
    }

    /**
     * Refreshes in-app purchases first, then subscriptions. The subscription step runs whatever
     * the in-app step returned, so only the subscription outcome reaches the listener.
     */
    public void updatePurchases(final Listeners.CompleteFailedListener listener){
        try{
            queryPurchases(BillingClient.ProductType.INAPP, new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    try{
                        updateSubscriptions(listener);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed() {
                    try{
                        updateSubscriptions(listener);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();

            if(listener != null) listener.failed();
        }
    }

    /**
     * Completes at once when subscriptions are unsupported, so callers of updatePurchases still
     * get a callback on devices without them.
     */
    public void updateSubscriptions(Listeners.CompleteFailedListener listener){
        try{
            if(isSubscriptionsSupported) queryPurchases(BillingClient.ProductType.SUBS, listener);
            else if(listener != null) listener.complete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the client for readiness and then for the SUBSCRIPTIONS feature. Any non-OK feature
     * result leaves subscriptions off.
     */
    private void checkForBillingSupport(){
        try{
            isReady = mBillingClient.isReady();
            if(isReady){
                /** Obtaining subscription feature support status */
                BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) isSubscriptionsSupported = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acknowledgement results are only logged. The purchase is recorded in mPurchases by
     * handlePurchase whether or not the acknowledgement later succeeds.
     */
    protected AcknowledgePurchaseResponseListener getAcknowledgePurchaseListener() {
        return new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                try {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) Log.w(TAG, "Successfully acknowledged");
                    else {
                        Log.e(TAG, "Failed to acknowledge");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Receives the outcome of flows started by purchaseItem. On OK, each purchase is recorded
     * before the caller is told, so getPurchases and getExpiryDate already see it inside
     * onIabPurchaseFinished.
     */
    protected PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                try {
                    // An OK result with a null list reports nothing to mPurchaseListener, because
                    // it falls through neither of the other branches.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                            if(mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(billingResult, purchase);
                        }
                    }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // Cancellation and every other error are both reported with a null
                        // purchase. The caller tells them apart by the BillingResult response
                        // code.
                        if(mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(billingResult, null);
                    } else {
                        if(mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(billingResult, null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Consumes a purchase by its token. The completion listener gets the raw BillingResult
     * whatever its code, so success must be checked there. failed is used only when the client is
     * not ready, the purchase is null, or the call throws.
     */
    public void consumeAsync(final Purchase purchase, final PurchaseListeners.OnConsumeFinishedListener completeFailedListener) {
        try {
            if(isReady && purchase != null){
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        try{
                            if (completeFailedListener != null) completeFailedListener.onConsumeFinished(purchase, billingResult);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                mBillingClient.consumeAsync(consumeParams, listener);
            }else if(completeFailedListener != null) completeFailedListener.failed();
        }catch (Exception e){
            e.printStackTrace();

            if(completeFailedListener != null) completeFailedListener.failed();
        }
    }

    /**
     * Only PURCHASED and PENDING purchases are acted on; any other state is ignored. Only the
     * first SKU of a purchase is used as its key, so a multi-SKU purchase is filed under that one.
     */
    protected void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledgement is asynchronous, and the purchase is stored below without
                // waiting for it.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseListener);
                }else if(isDevelopMode)Log.d(TAG, "Already acknowledged: "+purchase);

                // getPurchases returns the stored inner map itself, so the put below updates it in
                // place. The outer put is needed only for the first purchase of a SKU, when a new
                // map is created.
                HashMap<String, Purchase> purchaseMap = getPurchases(purchase.getSkus().get(0));
                if(purchaseMap == null) purchaseMap = new HashMap<>();
                purchaseMap.put(purchase.getOrderId(), purchase);
                mPurchases.put(purchase.getSkus().get(0), purchaseMap);

                if(isDevelopMode)Log.w(TAG, "["+purchase.getSkus().get(0)+"] Expires: "+getExpiryDate(purchase.getSkus().get(0)));
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending purchases are only logged, not stored, so getPurchases and getExpiryDate
                // ignore them until they arrive again as PURCHASED.
                if(isDevelopMode)Log.w(TAG, "["+purchase.getSkus().get(0)+"] Pending: "+purchase);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads owned purchases of one product type and records them. A purchase is only handled once
     * its SKU is in mSkuDetails. Unknown SKUs are looked up first, and those purchases are
     * recorded only if that lookup returns OK with at least one item.
     */
    public void queryPurchases(final String skuType, final Listeners.CompleteFailedListener listener) {
        try {
            if(isReady){
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(skuType).build();
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        try{
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // An empty or null list is a normal outcome and reports complete
                                // with nothing recorded.
                                if (list != null && list.size() > 0) {
                                    ArrayList<String> missingSkus = new ArrayList<>();
                                    ArrayList<Purchase> unhandledPurchases = new ArrayList<>();

                                    for (final Purchase purchase : list) {
                                        // Example: two purchases, for "a" (cached) and "b" (not
                                        // cached). "a" is handled now. "b" goes to missingSkus and
                                        // is handled after its details arrive.
                                        if (mSkuDetails.containsKey(purchase.getSkus().get(0))) handlePurchase(purchase);
                                        else {
                                            missingSkus.add(purchase.getSkus().get(0));
                                            unhandledPurchases.add(purchase);
                                        }
                                    }
                                    missingSkus.trimToSize();
                                    unhandledPurchases.trimToSize();

                                    if (missingSkus.size() > 0) {
                                        if(isDevelopMode)Log.i(TAG, "Missing SKUs: " + missingSkus.size());

                                        queryProducts(missingSkus, skuType, new PurchaseListeners.QueryInventoryFinishedListener() {
                                            @Override
                                            public void onQueryInventoryFinished(int resultCode, Collection<SkuDetails> skuDetails) {
                                                try {
                                                    // A failed or empty details lookup still reports
                                                    // complete. The unhandled purchases are then simply
                                                    // not recorded.
                                                    if(resultCode == BillingClient.BillingResponseCode.OK && skuDetails != null && skuDetails.size() > 0)
                                                        for (Purchase purchase : unhandledPurchases) handlePurchase(purchase);
                                                    if(listener != null) listener.complete();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    if(listener != null) listener.failed();
                                                }
                                            }
                                        });
                                    } else {
                                        if(listener != null) listener.complete();
                                    }
                                }else if(listener != null) listener.complete();
                            }else if(listener != null) listener.failed();
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });
            }else if(listener != null) listener.failed();
        }catch (Exception e){
            e.printStackTrace();

            if(listener != null) listener.failed();
        }
    }

    /**
     * Replays purchase history, not only currently owned purchases, into mPurchases. It needs
     * network connectivity rather than isReady. Each history record is rebuilt as a Purchase from
     * its original JSON and signature, so handlePurchase can process it like a live one.
     */
    public void queryOldPurchases(final Context context, final String skuType, final Listeners.CompleteFailedListener listener){
        try{
            if(NetworkUtils.isConnected(context)){
                mBillingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchasesList) {
                        try{
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                                for (final PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {
                                    if(isDevelopMode)Log.i(TAG, "Old Purchase: " + purchaseHistoryRecord);
                                    if(getSkuDetails(purchaseHistoryRecord.getSkus().get(0)) != null){
                                        Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                                        handlePurchase(purchase);
                                    }else{
                                        // This lookup queries both product types through the
                                        // two-argument queryProducts. The record is handled only
                                        // if its SKU is cached once the lookup returns.
                                        queryProducts(new ArrayList<String> (Collections.singleton(purchaseHistoryRecord.getSkus().get(0))), new PurchaseListeners.QueryInventoryFinishedListener() {
                                            @Override
                                            public void onQueryInventoryFinished(int resultCode, Collection<SkuDetails> skuDetails) {
                                                try{
                                                    if(skuDetails != null && skuDetails.size() > 0){
                                                        if(getSkuDetails(purchaseHistoryRecord.getSkus().get(0)) != null){
                                                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                                                            handlePurchase(purchase);
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                                // This runs right after the loop, before any lookups started above
                                // have answered. Records still waiting on their details may
                                // therefore be added to mPurchases after complete.
                                if(listener != null) listener.complete();
                            }else if(listener != null) listener.failed();
                        }catch (Exception e){
                            e.printStackTrace();

                            if(listener != null) listener.failed();
                        }
                    }
                });
            }else if(listener != null) listener.failed();
        }catch (Exception e){
            e.printStackTrace();

            if(listener != null) listener.failed();
        }
    }

    /**
     * Looks up the same SKU list as in-app products, then as subscriptions if supported. The
     * result codes of both steps are ignored, and OK is reported with every cached detail, not
     * only the requested ones. The collection passed on is a live view of mSkuDetails values.
     */
    public void queryProducts(final ArrayList<String> skuList, final PurchaseListeners.QueryInventoryFinishedListener listener){
        try{
            queryProducts(skuList, BillingClient.ProductType.INAPP, new PurchaseListeners.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(int resultCode, Collection<SkuDetails> skuDetails) {
                    try{
                        if(subscriptionsSupported()){
                            queryProducts(skuList, BillingClient.ProductType.SUBS, new PurchaseListeners.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(int resultCode, Collection<SkuDetails> inSkuDetails) {
                                    try {
                                        if(listener != null) listener.onQueryInventoryFinished(BillingClient.BillingResponseCode.OK, mSkuDetails.values());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else if(listener != null) listener.onQueryInventoryFinished(BillingClient.BillingResponseCode.OK, mSkuDetails.values());
                    }catch (Exception e){
                        e.printStackTrace();

                        if(listener != null) listener.onQueryInventoryFinished(BillingClient.BillingResponseCode.ERROR, null);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Queries one product type and caches each returned detail by its SKU. The listener receives
     * the billing response code together with only this query's list. When the client is not
     * ready, ERROR is reported with a null list.
     */
    public void queryProducts(final ArrayList<String> skuList, final String type, final PurchaseListeners.QueryInventoryFinishedListener listener){
        try {
            if(isReady){
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(type);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        try{
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                int size = skuDetailsList.size();
                                if(isDevelopMode)Log.w(TAG, "["+type+"] Available Products: "+size);
                                if (size > 0) {
                                    for (SkuDetails details : skuDetailsList) {
                                        if(isDevelopMode)Log.w(TAG, "["+type+"] Sku: "+details);
                                        mSkuDetails.put(details.getSku(), details);
                                    }
                                }

                                // An OK result with an empty list is still passed on as OK with
                                // the empty list. Callers such as queryPurchases check the size
                                // themselves.
                                if(listener != null) listener.onQueryInventoryFinished(billingResult.getResponseCode(), skuDetailsList);
                            }else if(listener != null) listener.onQueryInventoryFinished(billingResult.getResponseCode(), null);
                        }catch (Exception e){
                            e.printStackTrace();

                            if(listener != null) listener.onQueryInventoryFinished(billingResult.getResponseCode(), null);
                        }
                    }
                });
            }else if(listener != null) listener.onQueryInventoryFinished(BillingClient.BillingResponseCode.ERROR, null);
        }catch (Exception e){
            e.printStackTrace();

            if(listener != null) listener.onQueryInventoryFinished(BillingClient.BillingResponseCode.ERROR, null);
        }
    }

    public void promptUserToAcceptPriceChange(Activity activity, SkuDetails skuDetails){
    }

    /**
     * Starts the Play purchase screen. Only a failed launch is reported here. The real outcome of
     * a launched flow arrives later through the purchases-updated listener, which uses the
     * mPurchaseListener stored below.
     */
    public void purchaseItem(Activity activity, SkuDetails skuDetails, PurchaseListeners.OnIabPurchaseFinishedListener purchaseListener, String extras){
        BillingResult billingResult;
        try{
            if(isReady){
                // Stored before launching, so the purchases-updated callback can find the listener
                // even if the result comes back immediately.
                mPurchaseListener = purchaseListener;
                mPurchaseExtras = extras;

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if(purchaseListener != null) purchaseListener.onIabPurchaseFinished(billingResult, null);
                }
            }else if(purchaseListener != null){
                // A result is built locally because there is no client result to pass on when the
                // client is not ready.
                billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).build();
                purchaseListener.onIabPurchaseFinished(billingResult, null);
            }
        }catch (Exception e){
            e.printStackTrace();

            if(purchaseListener != null){
                billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build();
                purchaseListener.onIabPurchaseFinished(billingResult, null);
            }
        }
    }

    /**
     * Returns null for an empty SKU or one not yet fetched by queryProducts.
     */
    public SkuDetails getSkuDetails(String sku) {
        try {
            if(!TextUtils.isEmpty(sku) && mSkuDetails.containsKey(sku)) return mSkuDetails.get(sku);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the live inner map keyed by order id, or null when nothing is recorded for the SKU.
     */
    public HashMap<String, Purchase> getPurchases(String forSku) {
        try {
            if(!TextUtils.isEmpty(forSku) && mPurchases.containsKey(forSku)) return mPurchases.get(forSku);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the stored map itself, so changes made by a caller affect this manager's state.
     */
    public HashMap<String, HashMap<String, Purchase>> getPurchases(){
        return mPurchases;
    }

    public boolean subscriptionsSupported(){
        return isSubscriptionsSupported;
    }

    /**
     * Estimates the next renewal time, in epoch milliseconds, of a subscription SKU from its
     * recorded purchases. Each purchase time plus one billing period is a candidate, and the
     * latest is kept. That candidate is then rolled forward by whole periods past now. Returns 0
     * when details or purchases are missing, the SKU is not a subscription, or the period cannot
     * be parsed.
     */
    public long getExpiryDate(String sku){
        try{
            SkuDetails skuDetails = getSkuDetails(sku);
            if(skuDetails != null){
                // The type string is compared without case, so a lower-case "subs" type still
                // counts as a subscription.
                boolean isSubs = BillingClient.SkuType.SUBS.equalsIgnoreCase(skuDetails.getType());
                if(isSubs){
                    String period = skuDetails.getSubscriptionPeriod();
                    if(isDevelopMode)Log.w(TAG, "Subscription Period: "+period);

                    String trialPeriod = skuDetails.getFreeTrialPeriod();
                    if(!TextUtils.isEmpty(trialPeriod) && isDevelopMode)Log.w(TAG, "Free Trial Period: "+trialPeriod);

                    HashMap<String, Purchase> purchases = getPurchases(sku);
                    if(purchases != null){
                        Date purchaseDate = null;
                        ExpiryDateDataM expiryDateData = null;
                        Calendar expiryDate = null;
                        // Keep the latest expiry across all purchases of this sku
                        for(Map.Entry<String, Purchase> entry : purchases.entrySet()){
                            Purchase purchase = entry.getValue();
                            purchaseDate = new Date(purchase.getPurchaseTime());
                            // The period is the same for every purchase of this SKU, so the data
                            // from the last iteration is reused below when rolling the date
                            // forward.
                            expiryDateData = obtainExpiryDateData(period);
                            if(expiryDateData != null){
                                Calendar _expiryDate = Calendar.getInstance();
                                _expiryDate.setTime(purchaseDate);
                                _expiryDate.add(expiryDateData.dateField, expiryDateData.dateInterval);
                                // Example with a P1M period: purchases on 10 January and 10
                                // February give candidates of 10 February and 10 March, and 10
                                // March is kept.
                                if(expiryDate == null || _expiryDate.getTimeInMillis() > expiryDate.getTimeInMillis()) expiryDate = _expiryDate;
                            }
                        }

                        if(expiryDate != null){
                            long expiryTimestamp = obtainValidExpiryDate(expiryDate, expiryDateData);
                            // The logged date is that of the last purchase iterated, which in a
                            // HashMap is not necessarily the latest purchase.
                            if(isDevelopMode)Log.w(TAG, "["+purchaseDate+"] ExpiryDate: "+expiryTimestamp);
                            return expiryTimestamp;
                        }
                    }else Log.e(TAG, "No purchases for: "+sku);
                }else if(isDevelopMode)Log.d(TAG, "Sku ["+sku+"] is not a subscription");
            }else Log.e(TAG, "No SkuDetails for: "+sku);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0l;
    }

    /**
     * Adds whole periods to expiryDate until it is at or after the current time, and changes the
     * passed Calendar in place. Example: candidate 10 February, period one month, now 25 March.
     * The loop steps to 10 March, then 10 April, and about 16 days remain, so 10 April is
     * returned.
     */
    protected long obtainValidExpiryDate(Calendar expiryDate, ExpiryDateDataM expiryDateData){
        if(expiryDateData != null){
            try{
                long startMillis = System.currentTimeMillis();
                // A candidate already in the future is left unchanged by this loop.
                while(startMillis > expiryDate.getTimeInMillis()){
                    expiryDate.add(expiryDateData.dateField, expiryDateData.dateInterval);
                }
                if(isDevelopMode)Log.w(TAG, "ModDate: "+expiryDate.getTime().toString());
                // Less than one day left: move on to the next period
                if(expiryDate.getTimeInMillis() - startMillis < 86400000L){
                    expiryDate.add(expiryDateData.dateField, expiryDateData.dateInterval);
                    if(isDevelopMode)Log.w(TAG, "ModDate+1: "+expiryDate.getTime().toString());
                }
                return expiryDate.getTimeInMillis();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Reached when expiryDateData is null or the roll-forward throws. Returns the candidate
        // without any roll-forward.
        return expiryDate.getTimeInMillis();
    }

    /**
     * Returns a new Calendar set to the date plus the whole period, with every year, month, week
     * and day part added in turn. Returns null for a period that does not match, has no parts, or
     * is null.
     */
    protected Calendar addPeriodToDate(Date date, String period){
        try{
            if(period.toUpperCase().startsWith("P")){
                // Accepts an ISO 8601 style date duration with an optional sign and Y, M, W, D
                // parts in that order, ignoring case. Because matches needs the whole string, a
                // period with a time part such as "PT1H" is rejected.
                Pattern pp = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?", Pattern.CASE_INSENSITIVE);
                Matcher m = pp.matcher(period);
                if(m.matches()) {
                    // A leading "-" makes every part subtract. In test mode the sign is ignored
                    // and minutes are always added.
                    int sign = "-".equals(m.group(1))?-1:1;
                    String yearsStr = m.group(2), monthsStr = m.group(3), weeksStr = m.group(4), daysStr = m.group(5);
                    // A bare "P" matches the pattern, but this check still rejects it because no
                    // part was captured.
                    if(yearsStr != null || monthsStr != null || weeksStr != null || daysStr != null){
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);

                        if(!TextUtils.isEmpty(yearsStr)){
                            if (isTestMode)calendar.add(Calendar.MINUTE, 30);
                            else calendar.add(Calendar.YEAR, Integer.parseInt(yearsStr) * sign);
                        }

                        if(!TextUtils.isEmpty(monthsStr)){
                            if(isTestMode == true){
                                switch (Integer.parseInt(monthsStr)){
                                    case 3: calendar.add(Calendar.MINUTE, 10); break;
                                    case 6: calendar.add(Calendar.MINUTE, 15); break;
                                    default: calendar.add(Calendar.MINUTE, 5); break;
                                }
                            }else calendar.add(Calendar.MONTH, Integer.parseInt(monthsStr) * sign);
                        }

                        if(!TextUtils.isEmpty(weeksStr)){
                            if (isTestMode)calendar.add(Calendar.MINUTE, 5);
                            else calendar.add(Calendar.HOUR, Integer.parseInt(weeksStr) * (24 * 7) * sign);
                        }

                        if(!TextUtils.isEmpty(daysStr)){
                            if (isTestMode)calendar.add(Calendar.MINUTE, 5);
                            else calendar.add(Calendar.HOUR, Integer.parseInt(daysStr) * 24 * sign);
                        }

                        return calendar;
                    }
                }
            }
            Log.w(TAG, "Invalid period: ["+period+"]");
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a billing period into one Calendar field and step for repeated addition. Unlike
     * addPeriodToDate, each later part overwrites the earlier one, so "P1Y2M" yields MONTH with 2.
     * Returns null for periods that do not parse.
     */
    protected ExpiryDateDataM obtainExpiryDateData(String period){
        try{
            if(period.toUpperCase().startsWith("P")){
                Pattern pp = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?", Pattern.CASE_INSENSITIVE);
                Matcher m = pp.matcher(period);
                if(m.matches()) {
                    int sign = "-".equals(m.group(1))?-1:1;
                    String yearsStr = m.group(2), monthsStr = m.group(3), weeksStr = m.group(4), daysStr = m.group(5);
                    // The same match and empty-part rules as in addPeriodToDate apply, so a bare
                    // or time-only period gives null here too.
                    if(yearsStr != null || monthsStr != null || weeksStr != null || daysStr != null){
                        ExpiryDateDataM expiryDateData = new ExpiryDateDataM();
                        if(!TextUtils.isEmpty(yearsStr)){
                            if (isTestMode){
                                expiryDateData.dateField = Calendar.MINUTE;
                                expiryDateData.dateInterval = 30;
                            }else{
                                expiryDateData.dateField = Calendar.YEAR;
                                expiryDateData.dateInterval = Integer.parseInt(yearsStr) * sign;
                            }
                        }

                        // Test mode example: "P3M" gives MINUTE with 10, "P6M" gives 15, and any
                        // other month count gives 5.
                        if(!TextUtils.isEmpty(monthsStr)){
                            if(isTestMode == true){
                                switch (Integer.parseInt(monthsStr)){
                                    case 3: {
                                        expiryDateData.dateField = Calendar.MINUTE;
                                        expiryDateData.dateInterval = 10;
                                    }break;
                                    case 6: {
                                        expiryDateData.dateField = Calendar.MINUTE;
                                        expiryDateData.dateInterval = 15;
                                    }break;
                                    default:  {
                                        expiryDateData.dateField = Calendar.MINUTE;
                                        expiryDateData.dateInterval = 5;
                                    }break;
                                }
                            }else{
                                expiryDateData.dateField = Calendar.MONTH;
                                expiryDateData.dateInterval = Integer.parseInt(monthsStr) * sign;
                            }
                        }

                        if(!TextUtils.isEmpty(weeksStr)){
                            if (isTestMode){
                                expiryDateData.dateField = Calendar.MINUTE;
                                expiryDateData.dateInterval = 5;
                            }else{
                                // Example: "P1W" gives HOUR with 168 outside test mode.
                                expiryDateData.dateField = Calendar.HOUR;
                                expiryDateData.dateInterval = Integer.parseInt(weeksStr) * (24 * 7) * sign;
                            }
                        }

                        if(!TextUtils.isEmpty(daysStr)){
                            if (isTestMode){
                                expiryDateData.dateField = Calendar.MINUTE;
                                expiryDateData.dateInterval = 5;
                            }else{
                                expiryDateData.dateField = Calendar.HOUR;
                                expiryDateData.dateInterval = Integer.parseInt(daysStr) * 24 * sign;
                            }
                        }

                        // The field and step are applied repeatedly by getExpiryDate and
                        // obtainValidExpiryDate, one period at a time.
                        return expiryDateData;
                    }
                }
            }
            Log.w(TAG, "Invalid period: ["+period+"]");
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}

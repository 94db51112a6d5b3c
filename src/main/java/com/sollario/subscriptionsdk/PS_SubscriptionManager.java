package com.sollario.subscriptionsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;
import com.sollario.utilities.Listeners;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Purchases and subscriptions of one store (vendor 0 Google Play, 1 Amazon Appstore), beside a
 * login at a subscription server. Billing is set up on construction: the listener hears that it is
 * ready, with the key it was given, or that the store is not supported here. These stores keep no
 * legacy receipts (skipLegacy) and report no revoked items.
 */
public class PS_SubscriptionManager {

    public static final int VENDOR_GOOGLE = 0;
    public static final int VENDOR_AMAZON = 1;

    /** The subscriptions that the store has verified for the user, by product. */
    public static class SubscriptionsManager extends HashMap<String, PS_SubscriptionPurchase> {
        private static final long serialVersionUID = 1L;
        /**
         * Being a HashMap, this class is Serializable. The billing manager is transient, so it is
         * null after deserialization and verifyProducts would then fail.
         */
        private transient PS_BillingManager mBillingManager;

        SubscriptionsManager(PS_BillingManager billingManager) {
            mBillingManager = billingManager;
        }

        /** Keeps the given products that the user owns at the store. */
        public void verifyProducts(PS_Misc.SubscriptionsVerifiedListener listener, String accountId,
                                   ArrayList<PS_SubscriptionProduct> products) {
            // Cleared first so that products no longer owned drop out. The listener, if given, is
            // told even when nothing is owned.
            clear();
            for (PS_SubscriptionProduct product : products) {
                if (mBillingManager.isOwned(product.sku)) {
                    put(product.sku, new PS_SubscriptionPurchase(product.sku, null));
                }
            }
            if (listener != null) {
                listener.onSubscriptionsVerified();
            }
        }
    }

    protected final PS_BillingManager mBillingManager;
    protected final SubscriptionsManager mSubsManager;
    protected PS_LoginManager mLoginManager;
    protected final String mPublicKey;
    protected final HashSet<String> mConsumables = new HashSet<>();
    protected ArrayList<PS_SubscriptionProduct> mSubscriptionList = new ArrayList<>();

    public PS_SubscriptionManager(Context context, final int vendor, String packageName, boolean skipLegacy,
                                  Class<? extends PS_LoginManager> loginManagerClass,
                                  final PS_Misc.BillingReadyListener billingListener, String publicKey,
                                  PS_Misc.ItemRevokedListener itemRevokedListener) {
        mPublicKey = publicKey;
        try {
            // This needs an accessible no-argument constructor. On failure the error is only
            // printed and mLoginManager stays null, so permission checks fall back to the store
            // alone.
            mLoginManager = loginManagerClass.newInstance();
            mLoginManager.initialise(context);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        // Any vendor other than VENDOR_GOOGLE selects Amazon.
        mBillingManager = vendor == VENDOR_GOOGLE ? new PS_GoogleBillingManager() : new PS_AmazonBillingManager();
        // The verified map and the permission checks share this one billing manager.
        mSubsManager = new SubscriptionsManager(mBillingManager);
        // billingListener may be null. On failure it receives the vendor number exactly as passed
        // in.
        mBillingManager.setup(context, new Listeners.CompleteFailedListener() {
            @Override
            public void complete() {
                if (billingListener != null) {
                    billingListener.onBillingReady(mPublicKey);
                }
            }

            @Override
            public void failed() {
                if (billingListener != null) {
                    billingListener.onBillingNotSupported(vendor);
                }
            }
        });
    }

    /** Reads what the user owns at the store. */
    public void initialize(final PS_Misc.SubscriptionsVerifiedListener listener) {
        // Unlike verifyProducts, the listener here must not be null.
        mBillingManager.refreshPurchases(new Listeners.CompleteFailedListener() {
            @Override
            public void complete() {
                listener.onSubscriptionsVerified();
            }

            @Override
            public void failed() {
                listener.onSubcriptionsFailed(-1);
            }
        });
    }

    public PS_LoginManager getLoginManager() {
        return mLoginManager;
    }

    public PS_BillingManager getBillingManager() {
        return mBillingManager;
    }

    public SubscriptionsManager getSubsManager() {
        return mSubsManager;
    }

    public ArrayList<PS_SubscriptionProduct> getSubscriptionList() {
        return mSubscriptionList;
    }

    /** The subscriptions that the user owns at the store. */
    public void getProducts(PS_Misc.GetProductsListener listener) {
        // The list is replaced by whatever the store returns, even when that is empty, and
        // getSubscriptionList then returns it.
        mSubscriptionList = mBillingManager.getSubscriptionProducts();
        if (mSubscriptionList.isEmpty()) {
            listener.onFail();
        } else {
            listener.onSuccess(mSubscriptionList);
        }
    }

    /** Buys planSku, or productSku when no plan is given. */
    public void requestSinglePurchase(Activity activity, String planSku, String productSku, PS_Misc.PurchaseListener listener) {
        // For example, planSku "" with productSku "p1" buys "p1". The consumable flag is looked up
        // for the chosen sku only.
        String sku = !TextUtils.isEmpty(planSku) ? planSku : productSku;
        mBillingManager.purchase(activity, sku, mConsumables.contains(sku), listener);
    }

    public void requestSubscriptionPurchase(Activity activity, String planSku, String productSku, PS_Misc.PurchaseListener listener) {
        requestSinglePurchase(activity, planSku, productSku, listener);
    }

    /**
     * This only affects purchases made afterwards, so call it before requestSinglePurchase.
     */
    public void checkIfConsumeable(boolean isConsumable, String sku) {
        if (isConsumable) {
            mConsumables.add(sku);
        } else {
            mConsumables.remove(sku);
        }
    }

    /** Whether the user may use planSku or productSku: bought at the store, or unlocked by the login. */
    public boolean requestPermission(String planSku, String productSku) {
        // Either sku alone is enough. A null or empty sku never grants.
        return hasPermission(planSku) || hasPermission(productSku);
    }

    private boolean hasPermission(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return false;
        }
        // A login that unlocks UNIVERSAL_SUB grants every non-empty sku. This part is skipped when
        // there is no login manager.
        boolean loggedIn = mLoginManager != null && (loginUnlocks(PS_LoginManager.UNIVERSAL_SUB) || loginUnlocks(sku));
        // The store is queried last, only after the login and the verified map have both failed to
        // grant.
        return loggedIn || mSubsManager.containsKey(sku) || mBillingManager.isOwned(sku);
    }

    /** A login unlock counts until the end date that the server gave (written as the subscription services write theirs); one without a date has no end. */
    private boolean loginUnlocks(String sku) {
        PS_SubscriptionPurchase unlock = mLoginManager.get(sku);
        if (unlock == null || TextUtils.isEmpty(unlock.endDate)) {
            // Without an end date, the unlock holds as long as the key is present.
            return mLoginManager.containsKey(sku);
        }
        try {
            // The pattern has no zone, so the date is read in the device's default time zone. Text
            // after the seconds is ignored, since parse(String) does not require the whole string.
            // A new format is made per call because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(unlock.endDate).getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            // An unreadable date grants nothing through the login.
            return false;
        }
    }

    public void destroy() {
        mBillingManager.destroy();
        if (mLoginManager != null) {
            // The login manager is only flagged here; it stays reachable through getLoginManager.
            mLoginManager.isDestroyed = true;
        }
    }
}

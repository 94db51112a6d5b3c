package com.sollario.subscriptionsdk;

import android.app.Activity;
import android.content.Context;

import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;

/** A store's billing, as the subscription manager uses it. */
public abstract class PS_BillingManager {

    /** Connects to the store: complete when it can sell here, failed when it can't. */
    public abstract void setup(Context context, Listeners.CompleteFailedListener listener);

    /** Reads again what the user owns. */
    public abstract void refreshPurchases(Listeners.CompleteFailedListener listener);

    /** Runs the store's purchase flow for sku; a consumable is used up once bought. */
    public abstract void purchase(Activity activity, String sku, boolean consumable, PS_Misc.PurchaseListener listener);

    /**
     * The subscription manager calls this synchronously from permission checks and verifyProducts,
     * so it must answer without waiting on the store.
     */
    public abstract boolean isOwned(String sku);

    /** The subscriptions that the user owns. */
    public abstract ArrayList<PS_SubscriptionProduct> getSubscriptionProducts();

    /**
     * Does nothing by default. PS_SubscriptionManager.destroy calls it, and a subclass holding a
     * store connection can override it.
     */
    public void destroy() {
    }
}

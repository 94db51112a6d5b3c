package com.sollario.subscriptionsdk.models;

/** A subscription product of the store. */
public class PS_SubscriptionProduct {
    /**
     * The store's product id, as the purchase receipts give it.
     */
    public final String sku;

    public PS_SubscriptionProduct(String sku) {
        this.sku = sku;
    }
}

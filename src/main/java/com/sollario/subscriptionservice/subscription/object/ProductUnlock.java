package com.sollario.subscriptionservice.subscription.object;

/** A store product that unlocks content, and whether it is a subscription. */
public class ProductUnlock {
    /**
     * Matched against the store's product ids.
     */
    public String productSku;
    public boolean isSubscription;
}

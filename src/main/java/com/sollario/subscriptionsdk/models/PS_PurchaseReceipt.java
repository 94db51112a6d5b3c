package com.sollario.subscriptionsdk.models;

/** A store purchase: the product bought, its purchase token and its order id. */
public class PS_PurchaseReceipt {
    public String productId;
    /**
     * For Amazon purchases, token and orderId both hold the receipt id.
     */
    public String token;
    public String orderId;
}

package com.sollario.subscriptionsdk.models;

import java.io.Serializable;

/** Access to a product (or to everything, for PS_LoginManager.UNIVERSAL_SUB) until endDate. */
public class PS_SubscriptionPurchase implements Serializable {
    /**
     * The id is fixed so that saved instances still read after the class changes.
     */
    private static final long serialVersionUID = 1L;

    public final String sku;
    /**
     * Kept as text; nothing here parses it.
     */
    public final String endDate;

    public PS_SubscriptionPurchase(String sku, String endDate) {
        this.sku = sku;
        this.endDate = endDate;
    }
}

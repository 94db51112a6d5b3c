// Stand-in for Google Play Billing 5 (not served): the builder of the params that name a purchase
// by its token (AcknowledgePurchaseParams, ConsumeParams).
package com.android.billingclient.api;

import java.util.function.Function;

public final class PurchaseTokenParamsBuilder<T> {
    private final Function<String, T> params;
    private String purchaseToken;

    PurchaseTokenParamsBuilder(Function<String, T> params) {
        this.params = params;
    }

    public PurchaseTokenParamsBuilder<T> setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * There is no token check here; Play Billing's build() throws when no token was set.
     */
    public T build() {
        return params.apply(purchaseToken);
    }
}

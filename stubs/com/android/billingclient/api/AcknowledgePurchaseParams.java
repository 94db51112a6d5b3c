// Stand-in for Google Play Billing 5 (not served).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static PurchaseTokenParamsBuilder<AcknowledgePurchaseParams> newBuilder() {
        // Tokenless build succeeds here; Play Billing throws.
        return new PurchaseTokenParamsBuilder<>(AcknowledgePurchaseParams::new);
    }
}

// Stand-in for Google Play Billing 5 (not served).
package com.android.billingclient.api;

public final class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static PurchaseTokenParamsBuilder<ConsumeParams> newBuilder() {
        // Tokenless build succeeds; Play Billing throws.
        return new PurchaseTokenParamsBuilder<>(ConsumeParams::new);
    }
}

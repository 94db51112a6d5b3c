/*
 * Callback interfaces through which the subscription manager and the billing managers report their
 * results. Most interfaces pair a success call with a failure call; only ItemRevokedListener has a
 * single method.
 */
package com.sollario.subscriptionsdk;

import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.util.ArrayList;

/** The callbacks of the subscription SDK. */
public class PS_Misc {

    public interface BillingReadyListener {
        /**
         * key is the public key given to the subscription manager's constructor, passed back
         * unchanged.
         */
        void onBillingReady(String key);

        /** paymentType is the store: 0 Google, 1 Amazon. */
        void onBillingNotSupported(int paymentType);
    }

    public interface SubscriptionsVerifiedListener {
        void onSubscriptionsVerified();

        /**
         * The subscription manager's initialize passes -1 when the store could not read the user's
         * purchases.
         */
        void onSubcriptionsFailed(int code);
    }

    public interface PurchaseListener {
        void onPurchaseSuccess(PS_PurchaseReceipt receipt);

        void onPurchaseFail();
    }

    public interface ItemRevokedListener {
        void onItemRevoked(String sku);
    }

    public interface GetProductsListener {
        void onSuccess(ArrayList<PS_SubscriptionProduct> products);

        void onFail();
    }

    public interface TransactionRestoreListener {
        void onTransactionsRestored();

        void onTransactionsRestoreFailed();
    }
}

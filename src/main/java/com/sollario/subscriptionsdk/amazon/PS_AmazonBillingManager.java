/*
 * Sells and tracks purchases through the Amazon Appstore. Requests go out through
 * PurchasingService, and their answers come back on this object's PurchasingListener callbacks,
 * which look up the listener stored for that kind of request. setup stores its listener and asks
 * for user data. refreshPurchases and restoreTransactions store one updates listener and page
 * through the receipts, which addReceipt collects by sku without duplicates; isOwned and
 * getSubscriptionProducts read that receipt map. Only one setup, updates or purchase listener
 * waits at a time, because a new request replaces the stored one, while product queries queue in
 * order.
 */
package com.sollario.subscriptionsdk.amazon;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.utilities.Listeners;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Amazon Appstore billing. The Appstore answers each request through one listener, so requests of
 * a kind are answered in the order they were made.
 */
public class PS_AmazonBillingManager extends PS_BillingManager implements PurchasingListener {

    /**
     * Receives the Appstore's product data for one getSkuProductList call, keyed by sku, or an
     * empty map when the request failed.
     */
    public interface ProductsGetter {
        void getProducts(Map<String, Product> products);
    }

    /** The user's receipts, by product. */
    protected final HashMap<String, ArrayList<Receipt>> mPurchaseReceipts = new HashMap<>();
    /**
     * Getters waiting for product data, oldest first. onProductDataResponse hands each answer to
     * the head, so it relies on answers arriving in request order.
     */
    protected final ArrayDeque<ProductsGetter> mProductsGetters = new ArrayDeque<>();
    /**
     * Held until onUserDataResponse, which clears it so that setup reports only once.
     */
    protected Listeners.CompleteFailedListener mSetupListener;
    /**
     * Shared by refreshPurchases and restoreTransactions. A second call before the answer replaces
     * the first listener, which then never hears back.
     */
    protected Listeners.CompleteFailedListener mUpdatesListener;
    /**
     * Listener of the purchase in flight; a new purchase made before the answer replaces it.
     */
    protected PS_Misc.PurchaseListener mPurchaseListener;

    @Override
    public void setup(Context context, Listeners.CompleteFailedListener listener) {
        mSetupListener = listener;
        // The listener is registered before any request so that the answers have somewhere to go.
        PurchasingService.registerListener(context, this);
        // User data is asked for only to learn whether the Appstore answers here; the request
        // status decides complete or failed.
        PurchasingService.getUserData();
    }

    @Override
    public void refreshPurchases(Listeners.CompleteFailedListener listener) {
        mUpdatesListener = listener;
        // false asks only for receipts changed since the last sync; onPurchaseUpdatesResponse
        // pages through the rest.
        PurchasingService.getPurchaseUpdates(false);
    }

    /** Reads all the user's receipts again, from the first. */
    public void restoreTransactions(final PS_Misc.TransactionRestoreListener listener) {
        mUpdatesListener = new Listeners.CompleteFailedListener() {
            @Override
            public void complete() {
                listener.onTransactionsRestored();
            }

            @Override
            public void failed() {
                listener.onTransactionsRestoreFailed();
            }
        };
        // true resets the Appstore's sync point so that every receipt is returned again;
        // addReceipt skips the ones already held by receipt id.
        PurchasingService.getPurchaseUpdates(true);
    }

    public void getSkuProductList(ArrayList<String> skus, ProductsGetter getter) {
        // The getter is queued before the request so that the answer, whenever it arrives, finds
        // it at the head.
        mProductsGetters.add(getter);
        // The set drops duplicate skus from the request.
        PurchasingService.getProductData(new HashSet<>(skus));
    }

    public HashMap<String, ArrayList<Receipt>> getmPurchaseReceipts() {
        return mPurchaseReceipts;
    }

    @Override
    public void purchase(Activity activity, String sku, boolean consumable, PS_Misc.PurchaseListener listener) {
        mPurchaseListener = listener;
        PurchasingService.purchase(sku);
    }

    @Override
    public boolean isOwned(String sku) {
        // A sku counts as owned once any receipt for it has been read.
        return mPurchaseReceipts.containsKey(sku);
    }

    @Override
    public ArrayList<PS_SubscriptionProduct> getSubscriptionProducts() {
        ArrayList<PS_SubscriptionProduct> products = new ArrayList<>();
        for (Map.Entry<String, ArrayList<Receipt>> entry : mPurchaseReceipts.entrySet()) {
            // get(0) always finds a receipt, because addReceipt creates a list only in the same
            // call that adds to it. The first receipt's type stands for the whole sku.
            if (entry.getValue().get(0).getProductType() == ProductType.SUBSCRIPTION) {
                products.add(new PS_SubscriptionProduct(entry.getKey()));
            }
        }
        return products;
    }

    /** Drops the requests still waiting for an answer; the receipts read so far stay. */
    @Override
    public void destroy() {
        mSetupListener = null;
        mUpdatesListener = null;
        mPurchaseListener = null;
        mProductsGetters.clear();
    }

    /**
     * Files the receipt under its sku and skips one whose receipt id is already held, so restoring
     * or re-reading the same receipts adds nothing.
     */
    private void addReceipt(Receipt receipt) {
        ArrayList<Receipt> receipts = mPurchaseReceipts.get(receipt.getSku());
        if (receipts == null) {
            receipts = new ArrayList<>();
            mPurchaseReceipts.put(receipt.getSku(), receipts);
        }
        for (Receipt known : receipts) {
            if (known.getReceiptId().equals(receipt.getReceiptId())) {
                return;
            }
        }
        receipts.add(receipt);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // The listener is taken and cleared before it is called, so a repeated answer, or one
        // after destroy, reaches no one.
        Listeners.CompleteFailedListener listener = mSetupListener;
        mSetupListener = null;
        if (listener != null) {
            if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
                listener.complete();
            } else {
                listener.failed();
            }
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // The oldest waiting getter takes this answer. With none waiting, for example after
        // destroy, the answer is dropped.
        ProductsGetter getter = mProductsGetters.poll();
        if (getter != null) {
            getter.getProducts(response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL
                    ? response.getProductData() : new HashMap<>());
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // Taken and cleared as in onUserDataResponse, so each purchase is reported at most once.
        PS_Misc.PurchaseListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener == null) {
            return;
        }
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            Receipt receipt = response.getReceipt();
            // Recorded at once, so that isOwned is true for the sku without waiting for a refresh.
            addReceipt(receipt);
            PS_PurchaseReceipt purchaseReceipt = new PS_PurchaseReceipt();
            purchaseReceipt.productId = receipt.getSku();
            // The Appstore gives one receipt id, which is used as both the token and the order id.
            purchaseReceipt.token = receipt.getReceiptId();
            purchaseReceipt.orderId = receipt.getReceiptId();
            listener.onPurchaseSuccess(purchaseReceipt);
        } else {
            listener.onPurchaseFail();
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            for (Receipt receipt : response.getReceipts()) {
                addReceipt(receipt);
            }
            // Receipts arrive in pages. While hasMore is set, the next page is asked for with
            // false, continuing from where this one ended, and the listener is answered only after
            // the last page. For example, three pages mean three calls here and one complete.
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
                return;
            }
        }
        // A failed page ends the run at once, and the receipts from earlier pages stay in the map.
        Listeners.CompleteFailedListener listener = mUpdatesListener;
        mUpdatesListener = null;
        if (listener != null) {
            if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                listener.complete();
            } else {
                listener.failed();
            }
        }
    }
}

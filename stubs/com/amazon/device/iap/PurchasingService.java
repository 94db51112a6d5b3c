// Stand-in for the Amazon Appstore IAP SDK (not served): the Appstore as an unpaid store. Its user
// is signed in, it describes only the products that a test puts in it (putProduct), the user owns
// only the receipts that a test puts there (putReceipt), and every purchase fails, as one that the
// user cancels; clear() empties it. Each request is answered on the main thread, to the listener
// registered last.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    private static final String USER_ID = UUID.randomUUID().toString();
    private static final Map<String, Product> sProducts = new LinkedHashMap<>();
    private static final List<Receipt> sReceipts = new ArrayList<>();
    private static PurchasingListener sListener;

    public static synchronized void putProduct(Product product) {
        sProducts.put(product.getSku(), product);
    }

    public static synchronized void putReceipt(Receipt receipt) {
        sReceipts.add(receipt);
    }

    public static synchronized void clear() {
        sProducts.clear();
        sReceipts.clear();
    }

    public static synchronized void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    private static void answer(java.util.function.Consumer<PurchasingListener> response) {
        PurchasingListener listener = sListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> response.accept(listener));
        }
    }

    public static void getUserData() {
        answer(listener -> listener.onUserDataResponse(
                new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, new UserData(USER_ID))));
    }

    public static synchronized void getProductData(Set<String> skus) {
        Map<String, Product> found = new HashMap<>();
        for (String sku : skus) {
            if (sProducts.containsKey(sku)) {
                found.put(sku, sProducts.get(sku));
            }
        }
        answer(listener -> listener.onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found)));
    }

    public static void purchase(String sku) {
        answer(listener -> listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)));
    }

    /** All the user's receipts, in one page. */
    public static synchronized void getPurchaseUpdates(boolean reset) {
        // Reset is ignored: every call returns all receipts, where the Appstore returns only
        // changes since the last call unless reset is true.
        List<Receipt> receipts = new ArrayList<>(sReceipts);
        answer(listener -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false)));
    }
}

/*
 * Bridges in-app purchases between Flutter and the native payments manager over the "IAP" method
 * channel. onMethodCall dispatches incoming calls, and most are posted to a handler; "init" must
 * run first, because it creates the payments manager that the product info, purchase, restore and
 * purchase-list calls depend on, and without it they answer with an error. Results go back either
 * as the reply to the call or, for purchase outcomes and restores, as separate outgoing channel
 * calls named "purchased", "restored", "failed" and "restoreComplete". The channel and instance
 * sit in static fields, and the current activity, tracked from the activity lifecycle callbacks,
 * is handed to purchase and restore flows.
 */
package com.sollario.feedapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.payments.PaymentsManager;
import com.sollario.feedapp.payments.SKUHolder;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.Listeners;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class InAppPurchasePlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    private final static String TAG = InAppPurchasePlugin.class.getSimpleName();
    /**
     * Static, and set by init on each engine attach, so it refers to the most recently attached
     * plugin.
     */
    public static InAppPurchasePlugin inAppPurchasePlugin;
    /**
     * Static and shared; it is cleared on engine detach, and the event senders check it for null
     * before invoking anything on the Flutter side.
     */
    public static MethodChannel channel;
    private final static String CHANNEL_NAME = "IAP";
    private Activity mActivity;
    /**
     * True from the start of initPayments until the first init callback, so that only one of
     * complete or failed replies to the init call.
     */
    private boolean mPaymentsInitialized = false;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the plugin; posted
     * work and many replies run there.
     */
    private Handler mHandler = new Handler();
    protected PaymentsManager mPaymentsManager;
    Context ctx;



    /**
     * Runs from onAttachedToEngine; the handler is registered only after the static channel
     * exists, so calls cannot arrive before it is set.
     */
    private void init(BinaryMessenger binaryMessenger, Context ctx) {
        this.channel = new MethodChannel(binaryMessenger, CHANNEL_NAME);
        this.ctx = ctx;
        this.channel.setMethodCallHandler(this);
        this.inAppPurchasePlugin = this;
    }

    /**
     * Returns null until some plugin has been attached to an engine.
     */
    public static InAppPurchasePlugin getInstance(){
        return (InAppPurchasePlugin)inAppPurchasePlugin;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        String key = call.argument("key");
        try{
            // A method name with no matching case leaves the result unanswered.
            switch (call.method) {
                case "init":
                    // Posting defers the work to the handler's thread, so this try only catches
                    // failures while posting, not failures inside the posted work.
                    mHandler.post(() -> initPayments(result, call));
                    break;
                case "productInfo":
                    mHandler.post(() -> getProductInfo(result, call));
                    break;
                case "purchaseProduct":
                    mHandler.post(() -> purchaseProduct(result, call));
                    break;
                case "restorePurchases":
                    mHandler.post(() -> restorePurchases(result, call));
                    break;
                case "returnAllPurchases":
                    mHandler.post(() -> returnAllPurchases(result, call));
                    break;
                case "getAndroidPlatformType":
                    // Answered at once without posting: "android" when DeviceUtils.isGoogle is
                    // true, otherwise "kindle".
                    result.success(DeviceUtils.isGoogle() ? "android" : "kindle");
                    break;
            }
        } catch (Throwable t) {
            result.error( "IOException encountered", call.method, t);
        }
    }

    /**
     * Creates a fresh payments manager on every call, replacing any previous one, and replies with
     * an empty list whether init completes or fails; only the log line tells the two outcomes
     * apart.
     */
    private void initPayments(MethodChannel.Result result, MethodCall call) {

        try {
            // Set before init starts, so a callback fired synchronously from inside init still
            // sees the flag and replies.
            mPaymentsInitialized = true;
            mPaymentsManager = new PaymentsManager();
            mPaymentsManager.init(ctx, new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    Log.w(TAG, "Payments Initialised");
                    try {
                        if (mPaymentsInitialized && mHandler != null) {
                            mPaymentsInitialized = false;
                            // The reply is posted to the handler rather than sent from the
                            // listener's thread.
                            mHandler.post(() -> {
                                if (result != null) {
                                    try{
                                        result.success(new ArrayList<String>());
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void failed() {
                    Log.w(TAG, "Failed to init payments");
                    try {
                        if (mPaymentsInitialized && mHandler != null) {
                            mPaymentsInitialized = false;
                            mHandler.post(() -> {
                                if (result != null) {
                                    try{
                                        result.success(new ArrayList<String>());
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            // Reached only when constructing the manager or starting init throws synchronously.
            result.error("Error", "Failed to init payments", null);
        }
    }

    /**
     * Expects "products" as a JSON array string, for example "[\"a\",\"b\"]" giving ids a and b,
     * then verifies those ids with the payments manager and replies with one map per matching
     * product. An array with no elements sends no reply at all.
     */
    private void getProductInfo(MethodChannel.Result result, MethodCall call) {

        try {
            ArrayList<String> productIds = null;

            if (mPaymentsManager != null) {
                if (call.hasArgument("products")) {
                    Object productsObj = call.argument("products");
                    if (productsObj instanceof String) {
                        try {
                            JSONArray products = new JSONArray((String)productsObj);
                            int numArticles = products.length();

                            if (numArticles > 0) {
                                productIds = new ArrayList<>();
                                for (int articleCount = 0; articleCount < numArticles; articleCount++) {
                                    productIds.add(products.optString(articleCount));
                                }
                                productIds.trimToSize();

                                Log.w(TAG, "Init payments success");
                                // An effectively final copy, so the anonymous listener can capture
                                // the list.
                                ArrayList<String> finalProductIds = productIds;
                                mPaymentsManager.verifyInAppPurchases(productIds, new Listeners.CompleteFailedListener() {
                                    @Override
                                    public void complete() {
                                        try {
                                            Log.w(TAG, "Verified payments");

                                            Collection<SKUHolder> products = mPaymentsManager.getProducts();
                                            SKUHolder sku;
                                            ArrayList<Map> inAppArr = new ArrayList<Map>();
                                            HashMap<String, Object> oItem;
                                            // The outer loop runs over the requested ids, so the
                                            // reply follows request order and drops ids missing
                                            // from the catalog; for example, requesting a, b and c
                                            // when the catalog holds only a and c yields two maps,
                                            // a then c.
                                            for (String skuId : finalProductIds) {
                                                for (Iterator<SKUHolder> it = products.iterator(); it.hasNext(); ) {
                                                    sku = (SKUHolder) it.next();
                                                    if (sku.sku.equals(skuId)) {
                                                        oItem = new HashMap<>();
                                                        oItem.put("localizedTitle", sku.title);
                                                        oItem.put("localizedDescription", sku.description);
                                                        oItem.put("price", sku.price);
                                                        oItem.put("productIdentifier", sku.sku);
                                                        oItem.put("productType", sku.type);
                                                        // Both this flag and the content version below are
                                                        // fixed values, the same for every product.
                                                        oItem.put("isDownloadable", true);
                                                        oItem.put("contentVersion", "1");
                                                        inAppArr.add(oItem);
                                                    }
                                                }
                                            }
                                            inAppArr.trimToSize();

                                            // An empty list here means none of the requested ids
                                            // matched a catalog product, yet the reply uses the
                                            // same "No products supplied" text as a missing
                                            // argument.
                                            if (inAppArr.size() > 0) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            result.success(inAppArr);
                                                        } catch (Throwable t) {
                                                            t.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } else {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            result.error("Error", "No products supplied", null);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Throwable t) {
                                            // An exception while building the list is only
                                            // printed, and the call then gets no reply.
                                            t.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failed() {
                                        Log.w(TAG, "Failed to verify payments");
                                        try {
                                            if (result != null) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            result.error("Error", "Failed to verify payments", null);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Throwable t) {
                            // Reached when the string is not a valid JSON array.
                            Log.w(TAG, "Problem with: [" + productsObj + "]");
                            t.printStackTrace();
                            result.error("Error", "No products supplied", null);
                        }
                    } else {
                        result.error("Error", "No products supplied", null);
                    }
                } else {
                    result.error("Error", "No products supplied", null);
                }
            } else {
                result.error("Error", "Payments not previously been Init", null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result.error("Error", "Unknown error", null);
        }
    }

    /**
     * Requires an initialised manager and a non-empty "productID", and starts the purchase with
     * whatever activity is attached at that moment. On success the call gets a null reply and a
     * "purchased" event follows; on failure the call gets an error and a "failed" event follows.
     */
    private void purchaseProduct(MethodChannel.Result result, MethodCall call) {

        try {
            if (mPaymentsManager != null) {
                if (call.hasArgument("productID")) {
                    String productId = (String) call.argument("productID");
                    if (!TextUtils.isEmpty(productId)) {
                        mPaymentsManager.purchaseItem(mActivity, productId, new PS_Misc.PurchaseListener() {
                            @Override
                            public void onPurchaseSuccess(PS_PurchaseReceipt ps_purchaseReceipt) {
                                try{
                                    Log.w("Jordan", "Payment successful");
                                    if (result != null) {
                                        result.success(null);
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                // Runs outside the try, after the reply, so the event is sent even
                                // if replying threw.
                                purchaseSuccessful(ps_purchaseReceipt, "purchased");
                            }

                            @Override
                            public void onPurchaseFail() {
                                try {
                                    if (result != null) {
                                        result.error("Error", "Purchase Failed", null);
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                purchaseFailed(productId);

                            }
                        });
                    } else {
                        result.error("Error", "No product ID specified", null);
                    }
                } else {
                    result.error("Error", "No product ID specified", null);
                }
            } else {
                result.error("Error", "Payments not previously been Init", null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result.error("Error", "Unknown error", null);
        }
    }

    /**
     * Sends a "failed" event carrying the product id, and only while the channel is attached.
     */
    private void purchaseFailed(String productID){
        try {
            if (channel != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("productID", productID);
                channel.invokeMethod("failed", map);
            }
        } catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Sends methodName ("purchased" or "restored") with four string values. The purchase token
     * comes from the receipt's token, the expiry date from the manager as a decimal string, and
     * the receipt from the original JSON looked up by the receipt's orderId.
     */
    private void purchaseSuccessful(PS_PurchaseReceipt purchaseReceipt, String methodName){
        try {
            if (channel != null) {
                String productId = purchaseReceipt.productId;
                String orderId = purchaseReceipt.token;
                HashMap<String, String> map = new HashMap<>();
                map.put("productID", productId);
                map.put("purchaseToken", orderId);
                map.put("expiryDate", Long.toString(mPaymentsManager.getExpiryDate(productId)));
                map.put("receipt", mPaymentsManager.getOriginalJson(purchaseReceipt.orderId) );
                channel.invokeMethod(methodName, map);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * With a manager present, the call gets no reply of its own; the outcome arrives as channel
     * events, either one "restored" per receipt followed by "restoreComplete", or
     * "restoreComplete" alone on failure.
     */
    private void restorePurchases(MethodChannel.Result result, MethodCall call) {
        try {
            if(mPaymentsManager != null){
                mPaymentsManager.onRestorePurchases(mActivity, new Listeners.CompleteFailedListener() {
                    @Override
                    public void complete() {
                        restorePurchasesSuccessful();
                    }

                    @Override
                    public void failed() {
                        try {
                            if (channel != null) {
                                channel.invokeMethod("restoreComplete", null);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            } else {
                result.error("Error", "Payments not configured", null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result.error("Error", "Unknown error", null);
        }
    }

    /**
     * Public entry point with no reply object; it uses the manager's restorePurchases instead of
     * onRestorePurchases and does nothing when payments were never initialised. An exception
     * thrown while starting still sends "restoreComplete", so the Flutter side is not left
     * waiting.
     */
    public void checkRestorePurchases(){
        try {
            if(mPaymentsManager != null){

                mPaymentsManager.restorePurchases(mActivity, new Listeners.CompleteFailedListener() {
                    @Override
                    public void complete() {

                        restorePurchasesSuccessful();
                    }

                    @Override
                    public void failed() {
                        try {
                            if (channel != null) {
                                channel.invokeMethod("restoreComplete", null);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            if (channel != null) {
                channel.invokeMethod("restoreComplete", null);
            }
        }
    }

    /**
     * Sends one "restored" event for each stored receipt, then "restoreComplete" whether or not
     * any receipts exist; an exception partway through stops both.
     */
    private void restorePurchasesSuccessful(){
        try {

            if(mPaymentsManager != null){
                ArrayList<PS_PurchaseReceipt> purchases = mPaymentsManager.getPurchases();
                if (purchases != null && purchases.size() > 0) {
                    for (PS_PurchaseReceipt purchaseReceipt : purchases) {
                        purchaseSuccessful(purchaseReceipt, "restored");
                    }
                }
            }
            if (channel != null) {
                channel.invokeMethod("restoreComplete", null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Verifies the ids of stored purchases, then replies with a map for every product the manager
     * holds after verification, not only the purchased ones. Each map carries the token of its
     * matching receipt and the product's expiry date.
     */
    private void returnAllPurchases(MethodChannel.Result result, MethodCall call) {
        try {
            if(mPaymentsManager != null) {
                ArrayList<String> productIds = mPaymentsManager.getPurchaseIDs();
                if( productIds != null && productIds.size() > 0 ){
                    mPaymentsManager.verifyInAppPurchases(productIds, new Listeners.CompleteFailedListener() {
                        @Override
                        public void complete() {
                            // Verified
                            try {
                                Log.w(TAG, "Verified purchased products");

                                Collection<SKUHolder> products = mPaymentsManager.getProducts();
                                SKUHolder sku;
                                String orderId = "";
                                ArrayList<PS_PurchaseReceipt> purchases = mPaymentsManager.getPurchases();
                                ArrayList<Map> inAppArr = new ArrayList<Map>();
                                HashMap<String, Object> oItem;
                                for (Iterator<SKUHolder> it = products.iterator(); it.hasNext(); ) {
                                    sku = (SKUHolder) it.next();
                                    oItem = new HashMap<>();
                                    String productId = sku.sku;
                                    // Reset for each product, so a product with no receipt gets an
                                    // empty token instead of the previous product's token.
                                    orderId = "";
                                    if( purchases != null ) {
                                        for (PS_PurchaseReceipt orderHolder : purchases) {
                                            if (orderHolder.productId.equals(productId)) {
                                                // No break, so when several receipts share a product
                                                // id the last one wins; for example, receipts for a
                                                // with tokens t1 then t2 give t2.
                                                orderId = orderHolder.token;
                                            }
                                        }
                                    }

                                    oItem.put("localizedTitle", sku.title);
                                    oItem.put("localizedDescription", sku.description);
                                    oItem.put("price", sku.price);
                                    oItem.put("productIdentifier", sku.sku);
                                    oItem.put("purchaseToken", orderId);
                                    oItem.put("productType", sku.type);
                                    oItem.put("isDownloadable", true);
                                    oItem.put("contentVersion", "1");
                                    oItem.put("expiryDate", Long.toString(mPaymentsManager.getExpiryDate(productId)));
                                    inAppArr.add(oItem);
                                }
                                inAppArr.trimToSize();

                                // The success reply is posted to the handler, while the empty-list
                                // error below is sent directly from the listener's thread.
                                if (result != null) {
                                    if (inAppArr.size() > 0) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    result.success(inAppArr);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        result.error("Error", "No products supplied", null);
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }

                        @Override
                        public void failed() {
                            Log.w(TAG, "Failed to verify purchased products");
                            try {
                                if (result != null) {
                                    result.error("Error", "Failed to verify purchased products", null);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                } else {
                    // No stored purchase ids, or a null list, gets this error without any
                    // verification.
                    result.error("Error", "No products supplied", null);
                }
            } else {
                result.error("Error", "Payments not configured", null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result.error("Error", "Unknown error", null);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        init(binding.getBinaryMessenger(), binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // The handler is removed before the static channel is cleared; afterwards, the event
        // senders skip sending because they check the channel for null.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // The activity is null between the detach and reattach callbacks, and a purchase or
        // restore started in that gap receives null.
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        mActivity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        mActivity = null;
    }
}

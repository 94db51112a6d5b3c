/*
 * Robolectric tests that drive the "IAP" channel as Dart would, through DartSide, and check both
 * the direct replies and the calls the plugin later sends back to Dart. The Play billing and
 * Amazon purchasing classes keep static products, purchases and receipts, which each test fills
 * before calling init. The usual call order is: fill the store, init, productInfo, then
 * purchaseProduct or a restore. Asynchronous results are awaited with DartSide.idleUntil and read
 * back with callsToDart.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sollario.feedapp.utilities.FlutterConsts;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    /**
     * Thirty days: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, the lower bound for a P1M period
     * before the slack applied in the expiry check.
     */
    private static final long MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /**
     * Runs both before and after each test, so no test sees products or purchases that an earlier
     * test left in the static stores.
     */
    @Before
    @After
    public void emptyTheStores() {
        BillingClient.clear();
        PurchasingService.clear();
    }

    /** The store sells a monthly subscription. */
    private static void sellMonthly() throws Exception {
        // sku.monthly is the identifier every other test asks for, and its subscriptionPeriod of
        // P1M is what the purchase expiry check measures against.
        BillingClient.putProduct(new SkuDetails("{\"productId\": \"sku.monthly\", \"type\": \"subs\", \"title\": \"Monthly\","
                + " \"description\": \"All editions\", \"price\": \"€4.99\", \"subscriptionPeriod\": \"P1M\"}"));
    }

    /**
     * purchaseTime is the current time, so a one-month expiry falls about a month from now. The
     * token differs per test, so an assertion can tell which purchase came back.
     */
    private static Purchase monthlyPurchase(String token) throws Exception {
        return new Purchase("{\"orderId\": \"GPA.1\", \"productId\": \"sku.monthly\", \"purchaseTime\": "
                + System.currentTimeMillis() + ", \"purchaseToken\": \"" + token + "\", \"purchaseState\": 1}", "signature");
    }

    /**
     * Most tests start here because purchaseProduct rejects calls made before init; a successful
     * init answers an empty list.
     */
    private static DartSide init() {
        DartSide app = new DartSide();
        assertEquals(new ArrayList<>(), app.call("IAP", "init", null).value);
        return app;
    }

    /**
     * The product identifiers travel as one JSON array string, not as a list.
     */
    private static DartExecutor.Reply productInfo(DartSide app, String products) {
        return app.call("IAP", "productInfo", DartSide.map("products", products));
    }

    /**
     * Keeps only the method names, in the order the calls reached Dart.
     */
    private static List<String> eventsToDart(DartSide app) {
        return app.callsToDart("IAP").stream().map(call -> call.method).collect(Collectors.toList());
    }

    @Test
    public void productInfoAnswersTheProductsTheStoreKnows() throws Exception {
        sellMonthly();
        DartSide app = init();

        // sku.unknown is not in the store, so it is dropped from the answer rather than failing
        // the call; one product comes back.
        DartExecutor.Reply reply = productInfo(app, "[\"sku.monthly\", \"sku.unknown\"]");

        List<?> products = (List<?>) reply.value;
        assertEquals(1, products.size());
        Map<?, ?> monthly = (Map<?, ?>) products.get(0);
        assertEquals("sku.monthly", monthly.get("productIdentifier"));
        assertEquals("Monthly", monthly.get("localizedTitle"));
        assertEquals("All editions", monthly.get("localizedDescription"));
        assertEquals("€4.99", monthly.get("price"));
        assertEquals("subs", monthly.get("productType"));
    }

    @Test
    public void anUnpaidStoreThatKnowsNoProductsAnswersNone() {
        // Nothing was sold, so an empty result is reported as an error rather than as an empty
        // list.
        DartExecutor.Reply reply = productInfo(init(), "[\"sku.monthly\"]");

        assertEquals("Error", reply.errorCode);
        assertEquals("No products supplied", reply.errorMessage);
    }

    @Test
    public void aPaidPurchaseSendsPurchasedWithTokenAndExpiry() throws Exception {
        sellMonthly();
        // The next purchase flow completes with this purchase instead of being cancelled.
        BillingClient.setNextPurchase(monthlyPurchase("token-1"));
        DartSide app = init();
        productInfo(app, "[\"sku.monthly\"]");

        DartExecutor.Reply reply = app.call("IAP", "purchaseProduct", DartSide.map("productID", "sku.monthly"));

        // The reply only means the flow started; the "purchased" event reaches Dart later, so the
        // test waits up to 5000 ms for it.
        assertEquals(DartExecutor.Reply.Status.SUCCESS, reply.status);
        DartSide.idleUntil(() -> !app.callsToDart("IAP").isEmpty(), 5000);
        DartExecutor.DartCall purchased = app.callsToDart("IAP").get(0);
        assertEquals("purchased", purchased.method);
        Map<?, ?> receipt = (Map<?, ?>) purchased.arguments;
        assertEquals("sku.monthly", receipt.get("productID"));
        assertEquals("token-1", receipt.get("purchaseToken"));
        long expiry = Long.parseLong((String) receipt.get("expiryDate"));
        // Slack is 4 days = 345,600,000 ms, so expiry must exceed now + 2,246,400,000 ms (26
        // days), which any one-month period passes.
        assertTrue(expiry > System.currentTimeMillis() + MONTH_MILLIS - 4 * 24 * 3600_000L);
        // The receipt field holds the purchase's raw JSON, checked here by its orderId.
        assertTrue(((String) receipt.get("receipt")).contains("\"orderId\": \"GPA.1\""));
    }

    @Test
    public void anUnpaidStoreCancelsThePurchase() throws Exception {
        // No setNextPurchase, so the purchase flow ends unpaid.
        sellMonthly();
        DartSide app = init();
        productInfo(app, "[\"sku.monthly\"]");

        DartExecutor.Reply reply = app.call("IAP", "purchaseProduct", DartSide.map("productID", "sku.monthly"));

        // A failure shows up twice: as the reply's error and as a "failed" event to Dart naming
        // the product.
        assertEquals("Purchase Failed", reply.errorMessage);
        assertEquals(List.of("failed"), eventsToDart(app));
        assertEquals(DartSide.map("productID", "sku.monthly"), app.callsToDart("IAP").get(0).arguments);
    }

    @Test
    public void aPurchaseBeforeInitOrOfAnUnknownProductFails() {
        DartSide app = new DartSide();
        // Without init, purchaseProduct answers this error.
        assertEquals("Payments not previously been Init",
                app.call("IAP", "purchaseProduct", DartSide.map("productID", "sku.monthly")).errorMessage);

        assertEquals(new ArrayList<>(), app.call("IAP", "init", null).value);
        // An unknown product after init fails the same way as an unpaid one, including the
        // "failed" event.
        assertEquals("Purchase Failed", app.call("IAP", "purchaseProduct", DartSide.map("productID", "sku.unknown")).errorMessage);
        assertEquals(List.of("failed"), eventsToDart(app));
    }

    @Test
    public void returnAllPurchasesAnswersTheOwnedPurchases() throws Exception {
        sellMonthly();
        // putPurchase makes the subscription already owned, unlike setNextPurchase, which only
        // answers a purchase flow.
        BillingClient.putPurchase(monthlyPurchase("token-2"));
        DartSide app = init();

        DartExecutor.Reply reply = app.call("IAP", "returnAllPurchases", null);

        Map<?, ?> owned = (Map<?, ?>) ((List<?>) reply.value).get(0);
        assertEquals("sku.monthly", owned.get("productIdentifier"));
        assertEquals("token-2", owned.get("purchaseToken"));
        assertTrue(Long.parseLong((String) owned.get("expiryDate")) > System.currentTimeMillis());
    }

    @Test
    public void returnAllPurchasesOfAnUnpaidStoreAnswersNone() {
        // With nothing owned, returnAllPurchases reports the same error text as an empty
        // productInfo.
        assertEquals("No products supplied", init().call("IAP", "returnAllPurchases", null).errorMessage);
    }

    @Test
    public void restorePurchasesOpensThePlaySubscriptionsAndChecksOnReturn() throws Exception {
        sellMonthly();
        BillingClient.putPurchase(monthlyPurchase("token-3"));
        DartSide app = init();

        // Sent without waiting for a reply, since the restore first opens an activity and only
        // finishes when that activity returns.
        app.dart.callFromDart("IAP", "restorePurchases", null);
        DartSide.idleUntil(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null, 5000);
        ShadowActivity.IntentForResult store = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals("https://play.google.com/store/account/subscriptions", store.intent.getDataString());
        // The request code is how the activity result is routed back to the restore check.
        assertEquals(FlutterConsts.InAppPurchase.SUBSCRIPTION_RESTORE, store.requestCode);

        // Even a cancelled result from the subscriptions page triggers the check of owned
        // purchases.
        shadowOf(app.activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        DartSide.idleUntil(() -> eventsToDart(app).contains("restoreComplete"), 5000);

        // Each owned purchase is sent as "restored", followed by a single "restoreComplete".
        assertEquals(List.of("restored", "restoreComplete"), eventsToDart(app));
        Map<?, ?> restored = (Map<?, ?>) app.callsToDart("IAP").get(0).arguments;
        assertEquals("token-3", restored.get("purchaseToken"));
        // The receipt string doubles as the failure message, so a mismatch shows the whole
        // receipt.
        assertTrue((String) restored.get("receipt"), ((String) restored.get("receipt")).contains("\"purchaseToken\": \"token-3\""));
    }

    @Test
    public void onAKindleTheAppstoreRestoresItsReceipts() {
        // An Amazon manufacturer makes the plugin report "kindle" and restore from the Appstore
        // receipts; no subscriptions page is opened.
        ShadowBuild.setManufacturer("Amazon");
        PurchasingService.putReceipt(new Receipt("receipt-1", "sku.monthly", ProductType.SUBSCRIPTION));
        DartSide app = init();
        assertEquals("kindle", app.call("IAP", "getAndroidPlatformType", null).value);

        app.dart.callFromDart("IAP", "restorePurchases", null);
        DartSide.idleUntil(() -> eventsToDart(app).contains("restoreComplete"), 5000);

        assertEquals(List.of("restored", "restoreComplete"), eventsToDart(app));
        Map<?, ?> restored = (Map<?, ?>) app.callsToDart("IAP").get(0).arguments;
        assertEquals("sku.monthly", restored.get("productID"));
        // The value is asserted exactly as sent for an Appstore receipt.
        assertEquals("-9999", restored.get("expiryDate"));
    }

    @Test
    public void getAndroidPlatformTypeAnswersAndroidOffAmazonDevices() {
        // Without setManufacturer, Robolectric's build does not report Amazon, so the platform
        // type is "android".
        assertEquals("android", new DartSide().call("IAP", "getAndroidPlatformType", null).value);
    }
}

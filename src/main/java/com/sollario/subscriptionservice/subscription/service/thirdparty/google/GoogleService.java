/*
 * Implements the subscription service on top of a payments helper, treating the user as logged in
 * when the helper's subscription manager holds at least one subscription rather than by checking a
 * user name and password. The constructor reads the helper's product unlock config once to set
 * flags for app subscriptions, reader subscriptions and single purchases. startPayments obtains an
 * account id when none is set, then loadSubscriptionsManager initialises payments, sets isLoggedIn
 * from hasSubscription and tells mGoogleListener it is ready. The login overloads all run the same
 * check: verify the cached product list, or fetch one first, then re-test hasSubscription.
 * Credential storage is reduced to no-ops, and logout also wipes a second preferences file.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.httputils.simple.SimpleResponse;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.object.LoginResponse;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.ArrayList;

public class GoogleService extends SubscriptionService {

    /**
     * ready() fires whether payment initialisation succeeds or fails, so it signals completion,
     * not that payments are usable.
     */
    public Listeners.Listener_GoogleService mGoogleListener;
    /**
     * The constructor dereferences this without a null check; a null helper makes it throw inside
     * the try block and leaves all three flags false.
     */
    protected PaymentsHelper mPaymentsHelper;

    /**
     * These three flags are computed once in the constructor and are not updated afterwards.
     */
    public boolean hasAppSubscriptions = false;
    public boolean hasReaderSubscriptions = false;
    public boolean hasSinglePurchase = false;

    /**
     * Second preferences file, cleared by logout together with the base login file.
     */
    public static final String FILE_USER = "currentUser";

    public GoogleService(Context context, AppConfig_SubscriptionModule moduleConfig, PaymentsHelper paymentsHelper) {
        // No services listener is given, so mServicesListener stays null for this service.
        super(context, moduleConfig, null);
        try {
            this.mPaymentsHelper = paymentsHelper;

            if (mPaymentsHelper.mProductsUnlock != null) {
                if (mPaymentsHelper.mProductsUnlock.mApp != null && mPaymentsHelper.mProductsUnlock.mApp.size() > 0) {
                    // Stops at the first subscription product: for mApp = [one-off, subscription,
                    // subscription], the flag is set on the second entry and the loop exits.
                    for (ProductUnlock productUnlock : mPaymentsHelper.mProductsUnlock.mApp) {
                        if (productUnlock.isSubscription) {
                            hasAppSubscriptions = true;
                            break;
                        }
                    }
                }

                if (mPaymentsHelper.mProductsUnlock.mReader != null && mPaymentsHelper.mProductsUnlock.mReader.size() > 0) {
                    for (ProductUnlock productUnlock : mPaymentsHelper.mProductsUnlock.mReader) {
                        if (productUnlock.isSubscription) {
                            hasReaderSubscriptions = true;
                            break;
                        }
                    }
                }

                // A single-purchase edition list makes the flag true, and the blacklist's own
                // edition list below can also set it.
                if (mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0) {
                    hasSinglePurchase = true;
                }

                if (mPaymentsHelper.mProductsUnlock.mBlackListList != null) {
                    if (mPaymentsHelper.mProductsUnlock.mBlackListList.mEditionProductList != null && mPaymentsHelper.mProductsUnlock.mBlackListList.mEditionProductList.size() > 0) {
                        hasSinglePurchase = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin loginListener) {
        try {
            // Passes the stored credentials along, although the three-argument login does not use
            // user or pass.
            login(mUser, mPassword, loginListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin loginListener, String... data) {
        login(mUser, mPassword, loginListener, data);
    }

    @Override
    public void login(String user, String pass, final Listeners.Listener_SubscriptionLogin loginListener, String... data) {
        try {
            // Without a non-empty subscription manager, the call fails at once and no product
            // verification runs.
            if (hasSubscription()) {
                ArrayList<PS_SubscriptionProduct> productList = mPaymentsHelper.mSubscriptionManager.getSubscriptionList();
                // Uses the cached product list when it has entries; otherwise the else branch
                // fetches products before verifying.
                if (productList != null && productList.size() > 0) {
                    mPaymentsHelper.mSubscriptionManager.getSubsManager().verifyProducts(new PS_Misc.SubscriptionsVerifiedListener() {
                        @Override
                        public void onSubscriptionsVerified() {
                            try {
                                // The subscription check runs again inside the callback, so the
                                // result reflects the manager's state when verification finishes,
                                // not when login began.
                                if (hasSubscription()) {
                                    if (loginListener != null) {
                                        loginListener.successful();
                                    }
                                } else {
                                    if (loginListener != null) {
                                        loginListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSubcriptionsFailed(int result) {
                            if (loginListener != null) {
                                loginListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                            }
                        }
                    }, mPaymentsHelper.accountId, productList);
                } else {
                    // The fetched list arrives through the callback and shadows the outer
                    // productList inside it.
                    mPaymentsHelper.mSubscriptionManager.getProducts(new PS_Misc.GetProductsListener() {
                        @Override
                        public void onSuccess(ArrayList<PS_SubscriptionProduct> productList) {
                            try {
                                if (productList != null && productList.size() > 0) {
                                    mPaymentsHelper.mSubscriptionManager.getSubsManager().verifyProducts(new PS_Misc.SubscriptionsVerifiedListener() {
                                        @Override
                                        public void onSubscriptionsVerified() {
                                            try {
                                                if (hasSubscription()) {
                                                    if (loginListener != null) {
                                                        loginListener.successful();
                                                    }
                                                } else {
                                                    if (loginListener != null) {
                                                        loginListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onSubcriptionsFailed(int result) {
                                            if (loginListener != null) {
                                                loginListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                                            }
                                        }
                                    }, mPaymentsHelper.accountId, productList);
                                } else {
                                    // An empty or null fetched list also counts as a failed login.
                                    if (loginListener != null) {
                                        loginListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail() {
                            if (loginListener != null) {
                                loginListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                            }
                        }
                    });

                }
            } else {
                if (loginListener != null) {
                    loginListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public LoginResponse getLoginResponse() {
        return null;
    }

    @Override
    public ArrayList<String> getCustomCookies() {
        return null;
    }

    @Override
    protected void parseResponse(SimpleResponse simpleResponse) {

    }

    @Override
    public void loadUserCredentials() {
        try {
            if (mExternalListener != null) {
                mExternalListener.successful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SubscriptionUser getUser() {
        return null;
    }

    @Override
    protected void saveUserCredentials() {
    }

    @Override
    public void logout() {
        // The base call clears the login file and credentials first; setting isLoggedIn again here
        // also covers the case where the base caught an exception before resetting it.
        super.logout();
        try {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(GoogleService.FILE_USER, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
            isLoggedIn = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void verifyLogin(String... data) {
        throw new UnsupportedOperationException("Not implemented!");
    }

    public void savePaymentsSuccess(boolean success) {
        // Sets login state directly from a payment outcome, which in turn decides whether
        // hasUnlocks can return true.
        try {
            this.isLoggedIn = success;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPayments(final Activity activity) {
        try {

            // TextUtils.isEmpty is true for both null and "", so either case runs account setup
            // before the manager is loaded.
            if (TextUtils.isEmpty(mPaymentsHelper.getAccountId())) {
                mPaymentsHelper.setupAccountId(activity, new Listeners.AccountListener() {
                    @Override
                    public void accountIdFound() {
                        try {
                            // The null check runs inside the callback because the callback can
                            // fire later, after the setup call has returned.
                            if (mPaymentsHelper != null) {
                                loadSubscriptionsManager(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                loadSubscriptionsManager(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadSubscriptionsManager(final Activity context) {
        try {
            // Both callbacks end in mGoogleListener.ready(); only the success path updates
            // isLoggedIn, so after a failure it keeps its previous value.
            mPaymentsHelper.initializePayments(context, new Listeners.PaymentsListener() {
                @Override
                public void paymentsReady() {
                    try {

                        if (mPaymentsHelper != null) {
                            isLoggedIn = hasSubscription();
                        }

                        if (mGoogleListener != null) {
                            mGoogleListener.ready();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void paymentsFailed() {
                    try {

                        if (mGoogleListener != null) {
                            mGoogleListener.ready();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean hasSubscription() {
        // Returns true only when the helper, its subscription manager and the subs manager are all
        // present and the subs manager is not empty; any missing link or exception gives false.
        try {
            if (mPaymentsHelper != null && mPaymentsHelper.mSubscriptionManager != null && mPaymentsHelper.mSubscriptionManager.getSubsManager() != null) {
                return !mPaymentsHelper.mSubscriptionManager.getSubsManager().isEmpty();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<ProductUnlock> getInAppPurchases() {
        // Returns the helper's mApp list itself, or null when the unlock config or the list is
        // missing or empty, so callers never receive an empty list.
        try {
            if (mPaymentsHelper.mProductsUnlock != null && mPaymentsHelper.mProductsUnlock.mApp != null && mPaymentsHelper.mProductsUnlock.mApp.size() > 0) {
                return mPaymentsHelper.mProductsUnlock.mApp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean hasLocks(String sku) {
        // Defers to the helper's lock rule and falls back to the base class's false when there is
        // no helper or the call throws.
        try {
            if (mPaymentsHelper != null) {
                return mPaymentsHelper.isItemLocked(sku);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.hasLocks(sku);
    }

    @Override
    public void checkSinglePurchaseOption(final Activity activity, final String productSku, final Listeners.Listener_PaymentResponse listener) {
        try {
            // An allowed product succeeds at once with request code -1 and no receipt, which
            // matches the base class's default.
            if(mPaymentsHelper.isAccessAllowed(productSku)){
                if (listener != null) {
                    listener.onSuccess(productSku, -1, null);
                }
            } else {
                // The caller's product id is first mapped through the helper, and the purchase
                // uses the mapped sku.
                final String skuId = mPaymentsHelper.getProductSku(productSku);
                mPaymentsHelper.doSinglePurchase(activity, skuId, -1, false, new Listeners.Listener_PaymentResponse() {
                    @Override
                    public void onSuccess(Object object, int requestCode, PS_PurchaseReceipt receipt) {
                        try {
                            if (listener != null) {
                                // The request code is always reported as -1, whatever the purchase
                                // callback passed in.
                                listener.onSuccess(object, -1, receipt);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        try {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

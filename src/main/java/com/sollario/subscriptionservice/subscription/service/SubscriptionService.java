/*
 * Defines the shared base for account and subscription services: it keeps the context, module
 * config, listeners, login state flags and the current user name and password that subclasses read
 * and update. Credentials live in a private SharedPreferences file under two keys, which are read
 * by loadUserCredentials, written by saveUserCredentials and wiped by logout. Subclasses supply
 * the login overloads, verifyLogin, parseResponse, getLoginResponse and getCustomCookies. The
 * overridable defaults treat every product as accessible, report nothing as locked, and fail every
 * registration.
 */
package com.sollario.subscriptionservice.subscription.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sollario.httputils.simple.SimpleGetter;
import com.sollario.httputils.simple.SimpleHttp;
import com.sollario.httputils.simple.SimplePoster;
import com.sollario.httputils.simple.SimpleResponse;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.LoginResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public abstract class SubscriptionService {
    //Login file
    public static final String FILE_USER_LOGIN = "sollaRioLogin";
    //Login strings
    protected static final String SOLLARIO_USER = "user";
    /**
     * Both keys sit in the FILE_USER_LOGIN preferences file, and loadUserCredentials reads them
     * only as a pair.
     */
    protected static final String SOLLARIO_PASS = "password";

    /**
     * Every preferences access goes through this context; if it is null, the credential methods
     * throw inside their try blocks and leave state unchanged.
     */
    protected Context mContext;
    protected AppConfig_SubscriptionModule mModuleConfig;

    /**
     * GoogleService.loadUserCredentials calls successful() on this listener; nothing in this class
     * reads it.
     */
    public Listeners.Listener_SubscriptionLogin mExternalListener;
    public Listeners.Listener_SubscriptionRegister mExternalRegisterListener;

    /**
     * May be null: GoogleService passes null here.
     */
    protected Listeners.Listener_Services mServicesListener;

    protected String mRootUrl;
    protected SimpleGetter mSubscriptionGetter;
    protected SimpleHttp.HttpResponseListener mInternalListener;

    protected String mRegisterUrl;
    protected SimpleHttp.HttpResponseListener mRegisterListener;

    protected String mReceiptUrl;
    protected SimplePoster mSubscriptionPoster;
    protected SimpleHttp.HttpResponseListener mReceiptListener;
    protected SimpleHttp.HttpResponseListener mChargeListener;
    public boolean mHasAltRefresh = false;

    //User Info
    public String mUser;
    public String mPassword;

    /**
     * hasUnlocks returns false while this is false, whatever the config holds; logout clears it.
     */
    public boolean isLoggedIn;
    public boolean hasCommentsToken;
    public boolean isVerifyingLogin;

    /**
     * GoogleService reports every login failure as FAILED_BAD_USERPASS with a null message.
     */
    public enum LOGIN_FAILURE {
        FAILED_NO_USERNAME, FAILED_NO_PASSWORD, FAILED_BAD_USERPASS, FAILED_NO_SUBSCRIPTION, FAILED_INVALID, FAILED_BAD_RESPONSE, FAILED_LIMIT_EXCEEDED, FAILED_CUSTOM, FAILED_RELOG_REQUIRED
    }

    public enum REGISTER_FAILURE {
        /**
         * The default registerUser always reports FAILED_NA.
         */
        FAILED_NA, FAILED_ERRORMSG, FAILED_BAD_USERPASS, FAILED_INVALID, FAILED_BAD_RESPONSE, FAILED_LIMIT_EXCEEDED
    }

    /**
     * Only stores the references without validating them, so a null context surfaces later when
     * preferences are used.
     */
    public SubscriptionService(Context context, AppConfig_SubscriptionModule moduleConfig, Listeners.Listener_Services servicesListener) {
        try {
            this.mModuleConfig = moduleConfig;
            this.mContext = context;
            this.mServicesListener = servicesListener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are overwritten only when both keys exist; if either is missing, mUser and mPassword
     * keep whatever values they already had.
     */
    public void loadUserCredentials() {
        try {
            SharedPreferences settings = mContext.getSharedPreferences(FILE_USER_LOGIN, Context.MODE_PRIVATE);
            if (settings.contains(SOLLARIO_USER) && settings.contains(SOLLARIO_PASS)) {
                mUser = settings.getString(SOLLARIO_USER, null);
                mPassword = settings.getString(SOLLARIO_PASS, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current mUser and mPassword, so callers set those fields first; apply() queues
     * the disk write without waiting for it.
     */
    protected void saveUserCredentials() {
        try {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(FILE_USER_LOGIN, Context.MODE_PRIVATE).edit();
            editor.putString(SOLLARIO_USER, mUser);
            editor.putString(SOLLARIO_PASS, mPassword);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the whole login file with a synchronous commit before resetting the fields; if the
     * preferences call throws, isLoggedIn and the credentials stay as they were.
     */
    public void logout() {
        try {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(FILE_USER_LOGIN, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
            isLoggedIn = false;
            mUser = null;
            mPassword = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lookup lowercases with Locale.ENGLISH, so "ABC123" matches only a key stored as
     * "abc123"; a null sku throws inside the try block and yields false, as does an empty or
     * missing unlock map.
     */
    public boolean hasUnlocks(String sku) {
        try {
            if(isLoggedIn && mModuleConfig != null && mModuleConfig.mUnlocks != null && mModuleConfig.mUnlocks.size() > 0){
                return mModuleConfig.mUnlocks.containsKey(sku.toLowerCase(Locale.ENGLISH));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Base rule: nothing is locked; GoogleService asks its payments helper instead.
     */
    public boolean hasLocks(String sku) {
        return false;
    }

    /**
     * Default treats any product as already available: it reports success with request code -1 and
     * no receipt, and never starts a purchase.
     */
    public void checkSinglePurchaseOption(Activity activity, String productSku, Listeners.Listener_PaymentResponse listener) {
        try {
            if (listener != null) {
                listener.onSuccess(productSku, -1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handlePaymentReceipt(PS_PurchaseReceipt receipt) {
    }

    public abstract void login(Listeners.Listener_SubscriptionLogin loginListener);

    public abstract void login(Listeners.Listener_SubscriptionLogin loginListener, String... data);

    public abstract void login(String user, String pass, Listeners.Listener_SubscriptionLogin loginListener, String... data);

    /**
     * Base rule: authorisation never expires.
     */
    public boolean hasAuthorisationExpired(){
        return false;
    }

    /**
     * Only logs a warning; the listener is never called, so a caller waiting on it gets no
     * callback.
     */
    public void resetUserPassword(String email,Listeners.Listener_SubscriptionLogin loginListener){
        Log.w(getClass().getSimpleName(), "Error - resetUserPassword not impleemented");
    }

    /**
     * Returns null after logging, so callers must handle a missing user.
     */
    public SubscriptionUser getUser() {
        Log.w(getClass().getSimpleName(), "Error - getUser not impleemented");
        return null;
    }

    public abstract LoginResponse getLoginResponse();

    public abstract ArrayList<String> getCustomCookies();

    public void verifyLogin()
    {
        // Passes a one-element array holding null, so subclasses see data.length == 1 with data[0]
        // == null, not an empty varargs array.
        verifyLogin(new String[]{null});
    }

    /**
     * Ignores postData and userPass and fails at once with FAILED_NA and an empty message.
     */
    public void registerUser(HashMap<String, String> postData, Listeners.Listener_SubscriptionRegister listener,String ...userPass) {
        if (listener != null) {
            listener.failed(REGISTER_FAILURE.FAILED_NA, "");
        }
    }

    protected abstract void parseResponse(SimpleResponse response);

    public abstract void verifyLogin(String... data);
}

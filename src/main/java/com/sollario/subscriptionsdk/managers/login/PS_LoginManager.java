package com.sollario.subscriptionsdk.managers.login;

import android.content.Context;

import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import java.util.HashMap;

/**
 * Logs a user in at a subscription server and holds what the login unlocks, by product (or
 * UNIVERSAL_SUB for everything). Subclasses talk to their server.
 */
public abstract class PS_LoginManager extends HashMap<String, PS_SubscriptionPurchase> {
    /**
     * Serializable through HashMap, with a fixed id so that saved logins stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key under which a subscription unlocks every product.
     */
    public static final String UNIVERSAL_SUB = "00000000-0000-0000-0000-000000000000";
    /**
     * The SharedPreferences file that holds the saved user and password.
     */
    protected static final String FILE_LOGIN = "subscriptionLogin";

    public interface LoginListener {
        void success();

        void failure(String message);
    }

    /**
     * Not serialised. After reading an instance back, call initialise before saveLogin or logout.
     */
    protected transient Context mContext;
    protected String mApplicationPackage;
    public boolean isDestroyed;

    public void initialise(Context context) {
        mContext = context;
        mApplicationPackage = context.getPackageName();
    }

    public abstract void login(String user, String password, LoginListener loginListener);

    /** Reads the server's answer to a login into this map and tells the listener. */
    protected abstract void loginResult(String user, String password, String result, LoginListener loginListener);

    public void saveLogin(String user, String password) {
        // apply writes in the background, so the values may not be on disk when this returns.
        mContext.getSharedPreferences(FILE_LOGIN, Context.MODE_PRIVATE).edit()
                .putString("user", user).putString("password", password).apply();
    }

    public void logout() {
        // Forgets both the unlocks held in memory and the saved credentials.
        clear();
        mContext.getSharedPreferences(FILE_LOGIN, Context.MODE_PRIVATE).edit().clear().apply();
    }
}

/*
 * Logs a user into a subscription backend by posting a JSON request and turning the reply into
 * lists of publication and edition codes, a local expiry time, a customer id and an early-access
 * state. login builds the request and hands it to a SimplePoster whose shared internal listener
 * passes the reply to parseResponse. On success parseResponse saves the state to the
 * "sollaRioLogin" shared preferences and reports success; on failure it calls logout and reports a
 * failure code. loadUserCredentials restores the saved state and calls verifyLogin, which runs
 * login again with the stored user, password and publications once hasAuthorisationExpired finds
 * the expiry has passed.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.sollario;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.httputils.simple.SimpleHttp;
import com.sollario.httputils.simple.SimplePoster;
import com.sollario.httputils.simple.SimpleResponse;
import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.ServiceStaticUtils;
import com.sollario.subscriptionservice.subscription.object.LoginResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.utilities.DeviceUtils;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SollaRioService extends SubscriptionService {

    /**
     * Keys read from the login response. The same keys name entries in the shared preferences,
     * except SOLLARIO_ACCESS and SOLLARIO_TTL, which are only read from the response.
     */
    protected static final String SOLLARIO_ACCESS = "access";
    protected static final String SOLLARIO_TOKEN = "token";
    protected static final String SOLLARIO_EDITIONS = "editions";
    protected static final String SOLLARIO_PUBS = "publications";
    protected static final String SOLLARIO_TTL = "ttl";
    protected static final String SOLLARIO_EXPIRES = "expiryDate";

    /**
     * SOLLARIO_CUSTOMERID is sent empty in the request, read back from the reply and stored.
     * SOLLARIO_EARLYACCESS is read and stored as a LoginState name. SOLLARIO_ERRORMSG is only read
     * when access is refused.
     */
    public final static String SOLLARIO_EARLYACCESS = "earlyAccess";
    public final static String SOLLARIO_CUSTOMERID = "userID";
    public final static String SOLLARIO_ERRORMSG = "errorMessage";

    /**
     * The raw JSON arrays are kept so saveUserCredentials can store them as JSON text. The string
     * copies in mPublications and mEditions are what canAccess checks.
     */
    private JSONArray editionsObj;
    private JSONArray publicationsObj;
    /**
     * mToken is only filled from the preferences here. When it is non-empty, saveUserCredentials
     * stores it instead of the user and password, and loadUserCredentials does not restore them.
     */
    protected String mToken;
    public ArrayList<String> mPublications;
    public ArrayList<String> mEditions;
    /**
     * Only when this is true does a successful login update earlyAccess from the response.
     */
    public boolean mOverrideUrl;
    public LoginState earlyAccess;
    /**
     * Time to live in minutes as sent by the server; it is set to -1 by logout.
     */
    protected int mTimeToLive;
    /**
     * The expiry as text in the form yyyy-MM-dd'T'HH:mm:ss, in the device's default time zone.
     * This is the value that is persisted and that hasAuthorisationExpired parses.
     */
    protected String mRawExpiryDate;
    protected Calendar mExpiryDate;

    public String mCustomerID;

    /**
     * The lists are created here so that logout can clear them before any login has happened.
     */
    public SollaRioService(Context context, AppConfig_SubscriptionModule moduleConfig) {
        super(context, moduleConfig, null);
        try{
            mRootUrl = context.getString(R.string.urls_subscriptions_sollario_login);
            mPublications = new ArrayList<>();
            mEditions = new ArrayList<>();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reuses the user and password from the last login call or from loadUserCredentials.
     */
    @Override
    public void login(Listeners.Listener_SubscriptionLogin listener) {
        login(mUser, mPassword, listener);
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin listener, String... publicationGuids) {
        login(mUser, mPassword, listener, publicationGuids);
    }

    @Override
    public void login(String user, String password, Listeners.Listener_SubscriptionLogin listener, String... publicationGuids) {
        // The username must be non-empty. An empty password is accepted only when the module
        // config has passwords disabled. Either failure is reported to the listener straight away,
        // without sending a request.
        try{
            if(!TextUtils.isEmpty(user)) {
                if(!TextUtils.isEmpty(password) || !mModuleConfig.mPasswordEnabled) {
                    // The flag is set and the caller's listener stored before posting, because the
                    // reply comes back through the shared internal listener, which reports to
                    // whatever mExternalListener holds at that moment.
                    isVerifyingLogin = true;
                    mExternalListener = listener;
                    mUser = user;
                    mPassword = password;
                    // The application id resource is parsed as an int. A non-numeric value throws,
                    // is caught below, and then no request is sent and no callback is made.
                    final int applicationId = Integer.parseInt(mContext.getString(R.string.config_applicationId));
                    JSONObject jObject = new JSONObject();
                    jObject.put(mContext.getString(R.string.subscriptions_login_node_username), user);
                    jObject.put(mContext.getString(R.string.subscriptions_login_node_password), password);
                    // The device type is either "android-phone" or "android-tablet".
                    final String deviceType = DeviceUtils.isPhone(mContext) ? "android-" + "phone" : "android-" + "tablet";
                    jObject.put(mContext.getString(R.string.subscriptions_login_node_bundle), mContext.getPackageName());
                    jObject.put(mContext.getString(R.string.subscriptions_login_node_appid), applicationId);
                    jObject.put(mContext.getString(R.string.subscriptions_login_node_udid), DeviceUtils.generateUdid(mContext, user));
                    jObject.put(mContext.getString(R.string.subscriptions_login_node_deviceType), deviceType);
                    if(!TextUtils.isEmpty(mModuleConfig.mEnvironment))
                        jObject.put("environment", mModuleConfig.mEnvironment);
                    //If we have pubs specified...
                    if (publicationGuids != null && publicationGuids.length > 0) {
                        JSONArray pubArray = new JSONArray();
                        for (String pub : publicationGuids) {
                            pubArray.put(pub);
                        }
                        jObject.put(mContext.getString(R.string.subscriptions_login_node_pubguids), pubArray);
                    }
                    // Token and customer id are always sent as empty strings.
                    jObject.put(SOLLARIO_TOKEN, "");
                    jObject.put(SOLLARIO_CUSTOMERID, "");
                    //End request building
                    mSubscriptionPoster = new SimplePoster();
                    if (mInternalListener == null) {
                        mInternalListener = new SimpleHttp.HttpResponseListener() {
                            @Override
                            public void finished(SimpleResponse response) {
                                try {
                                    parseResponse(response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void cancelled() {
                                // A cancelled request is reported as no subscription.
                                if (mExternalListener != null)
                                    mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, null);
                                isVerifyingLogin = false;
                            }
                        };
                    }
                    mSubscriptionPoster.mUrl = mRootUrl;
                    mSubscriptionPoster.mListener = mInternalListener;
                    mSubscriptionPoster.mJObject = jObject;
                    mSubscriptionPoster.execute();
                }else{
                    listener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
                }
            }else{
                listener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_USERNAME, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(SimpleResponse response) {
        try {
            // Parsing only happens for HTTP 200 with a non-empty body. A null response, another
            // status code or an empty body drops to the common failure tail below, which reports
            // FAILED_NO_SUBSCRIPTION.
            if (response != null && response.mStatusCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(response.mContent)) {
                // A 200 body that does not start with "{" is taken as a rejected username or
                // password.
                if (!response.mContent.startsWith("{")) {
                    //Not got a JSON response, bad password entry
                    logout();
                    if (mExternalListener != null)
                        mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                    isVerifyingLogin = false;
                    return;
                }
                JSONObject object = new JSONObject(response.mContent);
                //If we appear to have access
                if (object.optBoolean(SOLLARIO_ACCESS)) {
                    // Missing arrays are replaced with empty ones. This way saveUserCredentials
                    // stores "[]" instead of "null", which loadUserCredentials could not parse
                    // back into a JSONArray.
                    publicationsObj = object.optJSONArray(SOLLARIO_PUBS);
                    if (publicationsObj == null)
                        publicationsObj = new JSONArray();
                    editionsObj = object.optJSONArray(SOLLARIO_EDITIONS);
                    if (editionsObj == null)
                        editionsObj = new JSONArray();
                    //Convert the JSON arrays of pubs and editions into string lists
                    mPublications = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(publicationsObj);
                    mEditions = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(editionsObj);
                    String customerID = object.optString(SOLLARIO_CUSTOMERID);
                    if (!TextUtils.isEmpty(customerID))
                        mCustomerID = customerID;
                    // A TTL that is missing or 0 becomes 1 minute. For example, a TTL of 30
                    // received at 12:00:00 gives the expiry "…T12:30:00".
                    mTimeToLive = object.optInt(SOLLARIO_TTL);
                    if(mTimeToLive == 0)
                        mTimeToLive = 1;//Default
                    // The pattern has no zone and no milliseconds, so writing and later parsing
                    // both use the default zone, and the expiry is cut down to whole seconds.
                    @SuppressLint("SimpleDateFormat") DateFormat parserFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    //Expiry is now plus the time to live in minutes
                    long expiryTime = System.currentTimeMillis();
                    expiryTime = expiryTime + (mTimeToLive * 60000L);
                    mRawExpiryDate = parserFormat.format(new Date(expiryTime));
                    //If we have an expiry date && some sort of access
                    if (!TextUtils.isEmpty(mRawExpiryDate) &&
                                (
                                        (mPublications != null && mPublications.size() > 0) ||
                                        (mEditions != null && mEditions.size() > 0) ||
                                        isAppLevelLock())
                            ) {
                        // Grab parsed date
                        mExpiryDate = Calendar.getInstance();
                        mExpiryDate.setTime(parserFormat.parse(mRawExpiryDate));
                        // Without mOverrideUrl, earlyAccess keeps whatever value it had before.
                        if(mOverrideUrl){
                            setLoginState(object.optBoolean(SOLLARIO_EARLYACCESS, false));
                        }
                        // State is persisted before isLoggedIn is set and before the listener
                        // hears of success.
                        saveUserCredentials();
                        isLoggedIn = true;
                        if (mExternalListener != null)
                            mExternalListener.successful();
                        isVerifyingLogin = false;
                        return;
                    } else {
                        logout();
                        if (mExternalListener != null)
                            mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                        isVerifyingLogin = false;
                        return;
                    }
                } else {
                    // Access was refused. A message containing "device limit exceeded" (ignoring
                    // case) maps to LIMIT_EXCEEDED, any other non-empty message is passed on as
                    // FAILED_CUSTOM, and an empty message means bad credentials. With no external
                    // listener the return is skipped and control falls into the common tail below.
                    logout();
                    if (mExternalListener != null) {
                        String errorMessage = object.optString(SOLLARIO_ERRORMSG);
                        if (!TextUtils.isEmpty(errorMessage) && errorMessage.toLowerCase().contains("device limit exceeded")) {
                            mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_LIMIT_EXCEEDED, null);
                        } else if (!TextUtils.isEmpty(errorMessage)) {
                            mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_CUSTOM, errorMessage);
                        } else {
                            mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                        }
                        isVerifyingLogin = false;
                        return;
                    }
                }
            }
            // This common tail is reached for non-200, null or empty replies, and for refusals
            // with no listener set; in that last case logout runs a second time.
            logout();
            if (mExternalListener != null)
                mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, null);
            isVerifyingLogin = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the config's unlocks map contains the key "app". A null or empty map
     * gives false.
     */
    protected boolean isAppLevelLock() {
        try{
            if(mModuleConfig != null && mModuleConfig.mUnlocks != null && mModuleConfig.mUnlocks.size() > 0){
                return mModuleConfig.mUnlocks.containsKey("app");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Early access maps to the name of EARLY and normal access to the name of NORMAL. Both are
     * then parsed by the String overload, the same path used for stored values.
     */
    private void setLoginState(boolean earlyAccess) {
        setLoginState(earlyAccess? LoginState.EARLY.name() : LoginState.NORMAL.name());
    }

    /**
     * The match ignores case. Any other string becomes NONE.
     */
    private void setLoginState(String state){
        if(state.equalsIgnoreCase(LoginState.NORMAL.name()))
            this.earlyAccess = LoginState.NORMAL;
        else if(state.equalsIgnoreCase(LoginState.EARLY.name()))
            this.earlyAccess = LoginState.EARLY;
        else
            this.earlyAccess = LoginState.NONE;
    }

    @Override
    public void loadUserCredentials() {
        try{
            // This is the same preferences file that saveUserCredentials writes and getUser reads.
            SharedPreferences prefs = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);
            //Check we have the needed data
            if (prefs.contains(SOLLARIO_EXPIRES) && prefs.contains("user") && prefs.contains("password") && prefs.contains(SOLLARIO_PUBS) && prefs.contains(SOLLARIO_EDITIONS)) {
                //Grab any stored token
                mToken = prefs.getString(SOLLARIO_TOKEN, null);
                //Grab pubs and editions
                publicationsObj = new JSONArray(prefs.getString(SOLLARIO_PUBS, null));
                // The stored text is parsed back into arrays. Unparseable text throws and is
                // caught below, leaving the login state as it was.
                editionsObj = new JSONArray(prefs.getString(SOLLARIO_EDITIONS, null));
                mPublications = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(publicationsObj);
                //Grab previous login details (we can only use them if they have no token...which means they have done a full ID/PW auth
                if (mToken == null || mToken.isEmpty()) {
                    mUser = prefs.getString("user", null);
                    mPassword = prefs.getString("password", null);
                }
                //If we have pubs or editions (or an app level lock), then we have authorized before!
                if (
                        (
                                (
                                        (publicationsObj != null && publicationsObj.length() > 0) ||
                                                (editionsObj != null && editionsObj.length() > 0)) ||
                                        isAppLevelLock())
                                ) {
                    mRawExpiryDate = prefs.getString(SOLLARIO_EXPIRES, null);
                    mEditions = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(editionsObj);
                    // The customer id falls back to "-1" when it was never stored.
                    mCustomerID = prefs.getString(SOLLARIO_CUSTOMERID, "-1");
                    setLoginState(prefs.getString(SOLLARIO_EARLYACCESS, LoginState.NONE.name()));
                    isLoggedIn = true;
                    // If the stored expiry is still in the future, this reports success; otherwise
                    // it runs login again.
                    verifyLogin();
                }
            } else {
                if (mExternalListener != null)
                    mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_USERNAME, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void saveUserCredentials() {
        // The base class saves first, then this class writes its own keys.
        super.saveUserCredentials();
        try{
            //Save the values for later, so they dont need to reauth with credentials each time etc
            SharedPreferences.Editor prefs = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE).edit();
            // Either the token or the user and password are written. The editor only puts values,
            // so a key written by an earlier save stays in the file.
            if (mToken != null && !mToken.isEmpty() ) {
                //We had a token, so save this
                prefs.putString(SOLLARIO_TOKEN, mToken);
            } else {
                //No token, save the user/pass
                prefs.putString("user", mUser);
                prefs.putString("password", mPassword);
            }
            prefs.putString(SOLLARIO_EXPIRES, mRawExpiryDate);
            prefs.putString(SOLLARIO_PUBS, String.valueOf(publicationsObj));
            prefs.putString(SOLLARIO_EDITIONS, String.valueOf(editionsObj));
            prefs.putString(SOLLARIO_CUSTOMERID, mCustomerID);
            if(earlyAccess != null)
                prefs.putString(SOLLARIO_EARLYACCESS, earlyAccess.name());
            // commit writes synchronously, so the data is on disk before the success callback in
            // parseResponse runs.
            prefs.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
        // Only in-memory state is reset. The "sollaRioLogin" preferences are left as they are, so
        // loadUserCredentials and getUser can still read them.
        super.logout();
        try{
            mRawExpiryDate = null;
            mExpiryDate = null;
            mToken = null;
            mTimeToLive = -1;
            // The lists are cleared in place, so any reference a caller got from these public
            // fields also becomes empty.
            mPublications.clear();
            mEditions.clear();
            publicationsObj = null;
            editionsObj = null;
            mCustomerID = null;
            earlyAccess = LoginState.NONE;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public SubscriptionUser getUser() {
        // The in-memory customer id and user are tried first, and the stored values are the
        // fallback. A user object is returned only when some customer id is found; a stored "-1"
        // counts as found. email holds the username and may be empty.
        try{
            String customerID = "";
            if(!TextUtils.isEmpty(mCustomerID))
                customerID = mCustomerID;
            //Fallback to stored value in case in-memory values are cleared and user is not logged in
            if(TextUtils.isEmpty(customerID))
                customerID = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE).getString(SOLLARIO_CUSTOMERID, "");
            String user = "";
            if(!TextUtils.isEmpty(mUser))
                user = mUser;
            if(TextUtils.isEmpty(user))//Fallback to stored user
                user = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE).getString("user", "");
            if(!TextUtils.isEmpty(customerID)){
                SubscriptionUser subUser = new SubscriptionUser();
                subUser.userId = customerID;
                subUser.email = user;
                return subUser;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public ArrayList<String> getCustomCookies() {
        return null;
    }

    /**
     * Checks for an exact, case-sensitive match in the publication list when asPublication is
     * true, and in the edition list otherwise.
     */
    public boolean canAccess(String productCode, boolean asPublication){
        if(asPublication && mPublications.contains(productCode))
            return true;
        else if(!asPublication && mEditions.contains(productCode))
            return true;
        else
            return false;
    }

    @Override
    public void verifyLogin(String... pubGuids) {
        try{
            // With no expiry recorded, nothing happens and no callback is made. Otherwise an
            // expired login runs login again with the stored credentials, the current listener and
            // the current publications as guids.
            if(!TextUtils.isEmpty(mRawExpiryDate)) {
                if (hasAuthorisationExpired())
                    login(mUser, mPassword, mExternalListener, mPublications.toArray(new String[mPublications.size()]));
                else if (mExternalListener != null)
                    mExternalListener.successful();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasAuthorisationExpired() {

        //Compare the system clock date to the stored expiry date; treated as expired if there is none
        try{
            // An empty expiry, or one that cannot be parsed, counts as expired. The check is
            // strict: with an expiry of 12:30:00, the time 12:29:59 is valid and 12:30:00 is
            // expired. mExpiryDate is rebuilt on each call.
            if(!TextUtils.isEmpty(mRawExpiryDate)) {

                //Grab the expiry date
                mExpiryDate = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date d = df.parse(mRawExpiryDate);
                mExpiryDate.setTime(d);
                if(Calendar.getInstance().getTimeInMillis() < mExpiryDate.getTimeInMillis()){
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public LoginResponse getLoginResponse() {
        return null;
    }

    /**
     * NONE is the state after logout. NORMAL and EARLY come from the response's earlyAccess flag,
     * and their names are stored as strings in the preferences.
     */
    public enum LoginState
    {
        NONE,
        NORMAL,
        EARLY
    }
}

/*
 * Logs a user in to a remote subscription server, keeps the publication and edition ids it grants
 * along with a short-lived token, and settles stored in-app purchase receipts with that server.
 * login posts a JSON body, and the shared internal listener passes the reply to parseResponse.
 * parseResponse fills the access lists and tokens, derives an expiry from the ttl, saves to shared
 * preferences and then requests the products list. Stored receipts are matched to server product
 * ids, pushed on a stack and posted one at a time as an invoice and then a charge. Only an
 * accepted charge removes the receipt's entry and moves on to the next.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.amember;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sollario.httputils.simple.SimpleGetter;
import com.sollario.httputils.simple.SimpleHttp;
import com.sollario.httputils.simple.SimplePoster;
import com.sollario.httputils.simple.SimpleResponse;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.ServiceStaticUtils;
import com.sollario.subscriptionservice.subscription.object.LoginResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.thirdparty.amember.AmemberProProduct;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.utilities.DeviceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings({"WeakerAccess"})
public class AmemberProService extends SubscriptionService {

    // Key names used both to read fields from the login response and to store the same values in
    // the login preferences file, so changing one changes both the wire format and the saved
    // format.
    public final static String AMEMBER_CUSTOMERID = "userID";
    protected final static String AMEMBER_EXPIRES = "expiryDate";
    protected final static String AMEMBER_PUBS = "publications";
    protected final static String AMEMBER_EDITIONS = "editions";
    protected final static String AMEMBER_ACCESS = "access";
    public final static String AMEMBER_EARLYACCESS = "earlyAccess";
    public final static String AMEMBER_ERRORMSG = "errorMessage";
    // The ttl value is read as a number of minutes; parseResponse turns it into an absolute expiry
    // time.
    protected final static String AMEMBER_TTL = "ttl";
    protected final static String AMEMBER_TOKEN = "token";
    protected final static String AMEMBER_REFRESH = "refreshToken";

    // Filled in the constructor; the products list request sends the access token as a Bearer
    // header.
    protected String mProductsListUrl;
    protected String mProductsChargeUrl;
    // Local time text in the form yyyy-MM-dd'T'HH:mm:ss. An empty value means there is no saved
    // login, and verifyLogin then does nothing; mExpiryDate is re-derived from it whenever the
    // expiry is checked.
    protected String mRawExpiryDate;
    protected Calendar mExpiryDate;

    // Granted ids that canAccess looks up. They are replaced on each successful login response and
    // cleared in place by logout, so logout relies on the constructor having created them.
    public ArrayList<String> mPublications;
    public ArrayList<String> mEditions;
    // Raw arrays kept next to the string lists so they can be written to preferences as JSON text
    // and parsed back by loadUserCredentials.
    protected JSONArray publicationsObj;
    protected JSONArray editionsObj;

    // The access token is sent as a Bearer header on product, receipt and charge requests. While a
    // refresh token is held, login sends it in place of the username and password.
    protected String mAccessT;
    protected String mRefreshT;
    // Minutes, taken from the response and at least 1 after a login; logout sets it to -1.
    protected int mTimeToLive;
    protected boolean access;

    // Editorial access level; it is stored in preferences by its name and read back
    // case-insensitively by setLoginState.
    public enum LoginState
    {
        NONE, NORMAL, EARLY
    }

    // Only when true does parseResponse update earlyAccess from the response's earlyAccess flag.
    public boolean mOverrideUrl = false;
    // Contains a {PUBGUID} token that registerUser replaces before posting.
    protected String mRegisterAccessUrl;
    // Overwritten only by a non-empty customer id in a login response; loadUserCredentials falls
    // back to "-1" when none was saved.
    public String mCustomerID;
    public LoginState earlyAccess;

    // Server products from the last successful list fetch. It is null after logout, which makes
    // getAmemberProductId return an empty string for every receipt.
    protected ArrayList<AmemberProProduct> mProductsList;
    // Receipts waiting to be posted. It is refilled by checkPurchaseReciepts(true) and drained
    // with pop, so the last stored receipt is posted first; it is set to null once found empty.
    protected Stack<PS_PurchaseReceipt> toProcess;

    // The login and access URLs are complete resource strings, while the receipt, register and
    // products list URLs are resource paths appended to a base URL. The dev base is used instead
    // when build_isDev is true. Any exception is only printed, leaving later fields unset.
    public AmemberProService(Context internalContext, AppConfig_SubscriptionModule appConfig, Listeners.Listener_Services mainActivity) {
        super(internalContext, appConfig, mainActivity);
        try {
            //Build Urls
            mRootUrl = internalContext.getString(R.string.urls_subscriptions_amember_login);
            mRegisterAccessUrl = internalContext.getString(R.string.urls_subscriptions_amember_access);

            String baseUrl = internalContext.getString(R.string.urls_subscriptions_amember_base);
            if (mContext.getResources().getBoolean(R.bool.build_isDev)) {
                baseUrl = internalContext.getString(R.string.urls_subscriptions_amember_base_dev);
            }
            mReceiptUrl = baseUrl + internalContext.getString(R.string.urls_subscriptions_amember_receipt);
            mRegisterUrl = baseUrl + internalContext.getString(R.string.urls_subscriptions_amember_register);
            mProductsListUrl = baseUrl + internalContext.getString(R.string.urls_subscriptions_amember_productslist);
            // The [invoice_id] token is replaced per receipt in receiptHandlerResult.
            mProductsChargeUrl = baseUrl + "amember/api2/user/invoice/[invoice_id]/charge";

            mPublications = new ArrayList<String>();
            mEditions = new ArrayList<String>();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reuses the username and password held in fields, set either by an earlier login call or by
    // loadUserCredentials.
    @Override
    public void login(Listeners.Listener_SubscriptionLogin listener){
        this.login(this.mUser, this.mPassword, listener);
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin listener, String... pubGuids){
        this.login(this.mUser, this.mPassword, listener, pubGuids);
    }

    // An empty username fails at once with FAILED_NO_USERNAME. A password is required only when
    // mPasswordEnabled is true, else FAILED_NO_PASSWORD. The listener and credentials are stored
    // because the reply arrives later in parseResponse, and verifyLogin reuses them to log in
    // again.
    @Override
    public void login(String userName, String password, final Listeners.Listener_SubscriptionLogin listener, String... pubGuids) {
        try {
            if (!TextUtils.isEmpty(userName)) {
                // For example, an empty password with mPasswordEnabled false passes this check and
                // is sent as an empty string.
                if (!TextUtils.isEmpty(password) || !mModuleConfig.mPasswordEnabled) {
                    isVerifyingLogin = true;
                    //Save in event we encounter errors and have to retry
                    mExternalListener = listener;
                    mUser = userName;
                    mPassword = password;

                    //Setup call and request
                    int devId = Integer.parseInt(mContext.getString(R.string.config_applicationId));
                    JSONObject jLoginActual = new JSONObject();
                    // A refresh token saved from an earlier response replaces both credential
                    // nodes, so only the token proves the user's identity on repeat logins.
                    if (!TextUtils.isEmpty(mRefreshT)) {
                        jLoginActual.put("token", mRefreshT);
                    }else{
                        jLoginActual.put(mContext.getString(R.string.subscriptions_login_node_username), userName);
                        jLoginActual.put(mContext.getString(R.string.subscriptions_login_node_password), password);
                    }
                    // Gives "android-phone" or "android-tablet", chosen by DeviceUtils.isPhone.
                    String devType = "android-" + (DeviceUtils.isPhone(mContext) ? "phone" : "tablet");
                    jLoginActual.put(mContext.getString(R.string.subscriptions_login_node_bundle), mContext.getPackageName());
                    jLoginActual.put(mContext.getString(R.string.subscriptions_login_node_appid), devId);
                    // The device id is generated from the context and the user name, so it can
                    // differ between users on the same device.
                    jLoginActual.put(mContext.getString(R.string.subscriptions_login_node_udid), DeviceUtils.generateUdid(mContext, userName));
                    jLoginActual.put(mContext.getString(R.string.subscriptions_login_node_deviceType), devType);

                    //Add on manual environment node which might be needed if not using default
                    if (!TextUtils.isEmpty(mModuleConfig.mEnvironment)) {
                        jLoginActual.put("environment", mModuleConfig.mEnvironment);
                    }
                    // The publication id node is added only when at least one guid is passed; a
                    // null or empty varargs array leaves it out.
                    if (pubGuids != null) {
                        int size = pubGuids.length;
                        if (size > 0) {
                            JSONArray jPubIds = new JSONArray();
                            for (int i = 0; i < size; i++) {
                                jPubIds.put(pubGuids[i]);
                            }
                            jLoginActual.put(mContext.getString(R.string.subscriptions_login_node_pubguids), jPubIds);
                        }
                    }
                    //Customer ID node is always sent empty
                    jLoginActual.put(AMEMBER_CUSTOMERID, "");

                    // The installed versionName is sent as "version". A lookup failure throws into
                    // the outer catch before any request is made.
                    PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    String appVersion = pInfo.versionName;
                    jLoginActual.put("version", appVersion);

                    mSubscriptionPoster = new SimplePoster();
                    // Created once and then reused by every later login. It reads
                    // mExternalListener when it fires, so the result goes to the most recently
                    // stored listener.
                    if (mInternalListener == null) {
                        mInternalListener = new SimpleHttp.HttpResponseListener() {
                            @Override
                            public void finished(SimpleResponse response) {
                                try {
                                    parseResponse(response);
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void cancelled() {
                                // A cancelled request is reported as FAILED_NO_SUBSCRIPTION, the
                                // same code used for non-200 or empty replies.
                                if (mExternalListener != null) {
                                    mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, null);
                                }
                                isVerifyingLogin = false;
                            }
                        };
                    }

                    // A fresh poster is built for each attempt and replaces the one in the shared
                    // field.
                    mSubscriptionPoster.mUrl = mRootUrl;
                    mSubscriptionPoster.mListener = mInternalListener;
                    mSubscriptionPoster.mJObject = jLoginActual;
                    mSubscriptionPoster.execute();
                } else {
                    listener.failed(LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
                }
            } else {
                listener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(SimpleResponse resp) {
        try {
            if (resp != null && resp.mStatusCode == 200 && !TextUtils.isEmpty(resp.mContent)) {
                // A body that is not a JSON object, such as a JSON array, is treated as bad
                // credentials rather than as no subscription.
                if (resp.mContent.startsWith("{")) {
                    JSONObject response = new JSONObject(resp.mContent);
                    if (response.optBoolean(AMEMBER_ACCESS)) {
                        // A missing array becomes empty, so the saved preference holds "[]"
                        // instead of nothing.
                        publicationsObj = response.optJSONArray(AMEMBER_PUBS);
                        if (publicationsObj == null) {
                            publicationsObj = new JSONArray();
                        }

                        editionsObj = response.optJSONArray(AMEMBER_EDITIONS);
                        if (editionsObj == null) {
                            editionsObj = new JSONArray();
                        }

                        mPublications = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(publicationsObj);
                        mEditions = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(editionsObj);

                        String user = response.optString(AMEMBER_CUSTOMERID);
                        if (!TextUtils.isEmpty(user)) {
                            mCustomerID = user;
                        }

                        //Setup token for product fetching
                        mAccessT = response.optString(AMEMBER_TOKEN);
                        mRefreshT = response.optString(AMEMBER_REFRESH);
                        mTimeToLive = response.optInt(AMEMBER_TTL);
                        //If 0 make just 1 min, to be double safe
                        if (mTimeToLive == 0) {
                            mTimeToLive = 1;
                        }

                        //Calculate expiry from time to live (minutes)
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        long now = System.currentTimeMillis();
                        now += mTimeToLive * 60L * 1000L;
                        mRawExpiryDate = formatter.format(new Date(now));
                        // The list check decides the result. With access true but both lists empty
                        // and no "app" unlock, the user is logged out and told
                        // FAILED_BAD_USERPASS.
                        if (mRawExpiryDate == null || mRawExpiryDate.isEmpty() || ((mPublications == null || mPublications.size() <= 0) && (mEditions == null || mEditions.size() <= 0) && !isAppLevelLock())) {
                            logout();
                            if (mExternalListener != null) {
                                mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                            }
                            isVerifyingLogin = false;
                            return;
                        }
                        mExpiryDate = Calendar.getInstance();
                        // The text is parsed back, so the stored expiry has whole-second
                        // precision.
                        mExpiryDate.setTime(formatter.parse(mRawExpiryDate));

                        if (mOverrideUrl) {
                            //Update user state for editorial areas
                            setLoginState(response.optBoolean(AMEMBER_EARLYACCESS, false));
                        }

                        // Credentials are saved before isLoggedIn is set, and the products fetch
                        // comes after it, because obtainAmemberProductsList does nothing unless
                        // isLoggedIn is true.
                        saveUserCredentials();
                        isLoggedIn = true;

                        // The products request runs asynchronously. Success is reported right
                        // after it starts, not after receipts are processed.
                        obtainAmemberProductsList();

                        //Provide success back
                        if (mExternalListener != null) {
                            mExternalListener.successful();
                        }
                        isVerifyingLogin = false;
                        return;
                    } else {
                        // Access denied: an error message containing "device limit exceeded" in
                        // any case maps to FAILED_LIMIT_EXCEEDED. Any other text is passed on as
                        // FAILED_CUSTOM, and no text gives FAILED_BAD_USERPASS.
                        logout();
                        if (mExternalListener != null) {
                            String errorMsg = response.optString(AMEMBER_ERRORMSG);
                            if (!TextUtils.isEmpty(errorMsg) && errorMsg.toLowerCase().contains("device limit exceeded")) {
                                mExternalListener.failed(LOGIN_FAILURE.FAILED_LIMIT_EXCEEDED, null);
                            } else {
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    mExternalListener.failed(LOGIN_FAILURE.FAILED_CUSTOM, errorMsg);
                                } else {
                                    mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                                }
                            }
                            // Without an external listener, this return is skipped and control
                            // falls through to the generic failure path below, which logs out a
                            // second time and clears isVerifyingLogin.
                            isVerifyingLogin = false;
                            return;
                        }
                    }
                } else {
                    logout();
                    if (mExternalListener != null) {
                        mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                    }
                    isVerifyingLogin = false;
                    return;
                }
            }
            // Reached for a null response, a status other than 200, or an empty body.
            logout();
            if (mExternalListener != null) {
                mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, null);
            }
            isVerifyingLogin = false;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loadUserCredentials() {
        try {
            //Load up login details
            SharedPreferences prefs = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);
            if (prefs.contains(AMEMBER_EXPIRES)
                    && prefs.contains("user")
                    && prefs.contains("password")
                    && prefs.contains(AMEMBER_PUBS)
                    && prefs.contains(AMEMBER_EDITIONS)) {
                mAccessT = prefs.getString(AMEMBER_TOKEN, null);
                mRefreshT = prefs.getString(AMEMBER_REFRESH, null);
                mUser = prefs.getString("user", null);
                mPassword = prefs.getString("password", null);
                publicationsObj = new JSONArray(prefs.getString(AMEMBER_PUBS, null));
                editionsObj = new JSONArray(prefs.getString(AMEMBER_EDITIONS, null));
                mPublications = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(publicationsObj);

                // With both saved arrays empty and no app-level lock, this returns without marking
                // the user logged in and without any callback, though mPublications has already
                // been replaced.
                if ((publicationsObj == null || publicationsObj.length() <= 0) && (editionsObj == null || editionsObj.length() <= 0) && !isAppLevelLock()) {
                    return;
                }

                mRawExpiryDate = prefs.getString(AMEMBER_EXPIRES, null);
                mEditions = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(editionsObj);
                mCustomerID = prefs.getString(AMEMBER_CUSTOMERID, "-1");
                // A missing key gives NONE. Stored names are matched case-insensitively.
                setLoginState(prefs.getString(AMEMBER_EARLYACCESS, LoginState.NONE.name()));
                isLoggedIn = true;

                // Restored state is marked logged in first. verifyLogin then either reports
                // success or logs in again if the saved expiry has passed.
                verifyLogin();
            } else {
                if (mExternalListener != null) {
                    mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void saveUserCredentials() {
        try {
            SharedPreferences.Editor prefs = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE).edit();
            prefs.putString("user", mUser);
            prefs.putString("password", mPassword);
            // Tokens are written only when non-empty, so an empty token leaves any value already
            // stored under that key in place.
            if (!TextUtils.isEmpty(mAccessT)) {
                prefs.putString(AMEMBER_TOKEN, mAccessT);
            }
            if (!TextUtils.isEmpty(mRefreshT)) {
                prefs.putString(AMEMBER_REFRESH, mRefreshT);
            }
            prefs.putString(AMEMBER_EXPIRES, mRawExpiryDate);
            // String.valueOf writes the arrays as JSON text, which loadUserCredentials parses back
            // with new JSONArray.
            prefs.putString(AMEMBER_PUBS, String.valueOf(publicationsObj));
            prefs.putString(AMEMBER_EDITIONS, String.valueOf(editionsObj));
            prefs.putString(AMEMBER_CUSTOMERID, mCustomerID);
            // With earlyAccess null the key is not written, and loadUserCredentials later falls
            // back to NONE.
            if (earlyAccess != null) {
                prefs.putString(AMEMBER_EARLYACCESS, earlyAccess.name());
            }
            prefs.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function allows an application to logout the end user.
     */
    @Override
    public void logout() {
        // The superclass logout runs first, then this class's token, expiry, access and product
        // state is cleared.
        super.logout();

        try {
            mRawExpiryDate = null;
            mExpiryDate = null;
            mAccessT = null;
            mRefreshT = null;
            mTimeToLive = -1;

            // The lists are emptied in place rather than set to null, so canAccess keeps working
            // after logout and returns false for every id.
            mPublications.clear();
            mEditions.clear();
            publicationsObj = null;
            editionsObj = null;
            mCustomerID = null;
            // Set to NONE rather than null, so a later save stores "NONE".
            earlyAccess = LoginState.NONE;

            mProductsList = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Exact, case-sensitive membership check. For example, canAccess("abc", true) looks only in
    // the publication list and is false for "ABC".
    public boolean canAccess(String id, boolean isPublication){
        List<String> lookUpList = isPublication ? mPublications : mEditions;
        return lookUpList != null && lookUpList.contains(id);
    }

    /**
     * This function allows an application to verify the login of an end user.
     * This contacts Subscription Service to double check the login expiry and refresh the login if deemed appropriate.
     *
     * @param pubGuids Unique uids for the publications
     */
    @Override
    public void verifyLogin(String... pubGuids) {
        // The pubGuids argument is not used. When the saved expiry has passed, the login reuses
        // the stored credentials and listener and sends the current publication list as guids.
        // Nothing happens and no callback fires when there is no saved expiry.
        try {
            //See if any saved logins exist
            if (!TextUtils.isEmpty(mRawExpiryDate)) {
                //Check if this logged out
                if (hasAuthorisationExpired()) {
                    login(mUser, mPassword, mExternalListener, mPublications.toArray(new String[mPublications.size()]));
                } else {
                    if (mExternalListener != null) {
                        mExternalListener.successful();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Check if the current authorisation has expired.
     *
     * @return Whether authorisation for user has expired yet
     */
    @Override
    public boolean hasAuthorisationExpired() {
        // Returns false only when the saved expiry parses and now is strictly before it. An empty
        // or unparsable value counts as expired. Example: an expiry of 10:30:00 checked at
        // 10:29:59 gives false, and at 10:30:00 gives true. The call also refreshes mExpiryDate as
        // a side effect.
        try {
            if (!TextUtils.isEmpty(mRawExpiryDate)) {
                mExpiryDate = Calendar.getInstance();
                Date expireDate = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(mRawExpiryDate);
                mExpiryDate.setTime(expireDate);
                if (Calendar.getInstance().getTimeInMillis() < mExpiryDate.getTimeInMillis()) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //Handle whether this is a app level lock and not a pub
    protected boolean isAppLevelLock() {
        try {
            // True only when the module config has a non-empty unlocks map containing the key
            // "app". A null config or an empty map gives false. When true, a login with no
            // publications or editions still counts as success.
            if (mModuleConfig != null && mModuleConfig.mUnlocks != null && mModuleConfig.mUnlocks.size() > 0) {
                return mModuleConfig.mUnlocks.containsKey("app");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setLoginState(boolean early) {
        // Maps the response flag to a state name so that login responses and saved preferences go
        // through the same string parser.
        setLoginState(early ? LoginState.EARLY.name() : LoginState.NORMAL.name());
    }

    private void setLoginState(String state) {
        // Comparison ignores case. Any other text, including "none", gives NONE.
        if (state.equalsIgnoreCase(LoginState.NORMAL.name())) {
            earlyAccess = LoginState.NORMAL;
        } else if (state.equalsIgnoreCase(LoginState.EARLY.name())) {
            earlyAccess = LoginState.EARLY;
        } else {
            earlyAccess = LoginState.NONE;
        }
    }

    @Override
    public void registerUser(final HashMap<String, String> regData, Listeners.Listener_SubscriptionRegister listener, String... pubGuids){
        try {
            if (regData != null) {
                this.mExternalRegisterListener = listener;

                //Build Url for obtaining token
                mSubscriptionPoster = new SimplePoster();
                // With no pub guids the literal default text is put into the URL. Otherwise only
                // the first guid is used.
                String appGuid = "YOUR_APP_GUID";
                if (pubGuids != null && pubGuids.length > 0) {
                    appGuid = pubGuids[0];
                }
                String postUrl = mRegisterAccessUrl.replace("{PUBGUID}", appGuid);

                mSubscriptionPoster.mUrl = postUrl;
                // A new listener is made for each call. A cancelled token request is reported
                // through registerUserResult(null), which gives FAILED_BAD_RESPONSE.
                mSubscriptionPoster.mListener = new SimpleHttp.HttpResponseListener() {
                    @Override
                    public void finished(SimpleResponse response) {
                        registerUserWithTooken(regData, response);
                    }

                    @Override
                    public void cancelled() {
                        registerUserResult(null);
                    }
                };
                // No JSON body or form content is set on this token request.
                mSubscriptionPoster.execute();

            } else {
                super.registerUser(regData, listener, pubGuids);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // The token is read from the "AccessToken" key of a JSON object body. A non-200 status, an
    // empty body, a non-object value or a missing key ends registration with FAILED_BAD_RESPONSE.
    protected void registerUserWithTooken(final HashMap<String, String> regData, SimpleResponse response){
        try{
            String accessToken = null;
            if (response != null && response.mStatusCode == 200 && !TextUtils.isEmpty(response.mContent)) {
                Object jsonObj = new JSONTokener(response.mContent).nextValue();
                if (jsonObj instanceof JSONObject) {
                    JSONObject jsObj = (JSONObject) jsonObj;
                    accessToken = jsObj.optString("AccessToken");
                }
            }

            if (!TextUtils.isEmpty(accessToken)) {
                //Copy registration data for the form content
                HashMap<String, String> cloneReg = new HashMap<String, String>();
                cloneReg.putAll(regData);

                //Build request for performing registration
                mSubscriptionPoster = new SimplePoster();
                // Created once and reused by later registrations; it reads
                // mExternalRegisterListener when it fires.
                if (mRegisterListener == null) {
                    mRegisterListener = new SimpleHttp.HttpResponseListener() {
                        @Override
                        public void finished(SimpleResponse response) {
                            //Convert to success/failure listener
                            registerUserResult(response);
                        }

                        @Override
                        public void cancelled() {
                            registerUserResult(null);
                        }
                    };
                }

                mSubscriptionPoster.mUrl = mRegisterUrl;
                mSubscriptionPoster.mCustomHeaders = new HashMap<String, String>();
                mSubscriptionPoster.mCustomHeaders.put("Authorization", "Bearer " + accessToken);
                mSubscriptionPoster.mListener = mRegisterListener;
                mSubscriptionPoster.mFormContent = cloneReg;
                mSubscriptionPoster.execute();
            } else {
                if (mExternalRegisterListener != null) {
                    mExternalRegisterListener.failed(REGISTER_FAILURE.FAILED_BAD_RESPONSE, null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Status 200 or 201 counts as success whatever the body holds. Any other response with a JSON
    // object body reports the "hint" messages if there are any, or else the "message" text.
    // Everything else, including a cancel, gives FAILED_BAD_RESPONSE.
    protected void registerUserResult(SimpleResponse response){
        try{
            String failureMsg = "";
            if (response != null && (response.mStatusCode == 200 || response.mStatusCode == 201)) {
                if (!TextUtils.isEmpty(response.mContent)) {
                    Object jsonObj = new JSONTokener(response.mContent).nextValue();
                    if (jsonObj instanceof JSONObject) {

                    }
                }

                //Success (All good here)
                if (mExternalRegisterListener != null) {
                    mExternalRegisterListener.successful();
                }
                return;
            } else if (response != null) {
                if (!TextUtils.isEmpty(response.mContent)) {
                    Object jsonObj = new JSONTokener(response.mContent).nextValue();
                    if (jsonObj instanceof JSONObject) {
                        JSONObject jsObj = (JSONObject) jsonObj;
                        failureMsg = jsObj.optString("message");

                        String msg = "";
                        JSONObject detailMsg = jsObj.optJSONObject("hint");
                        if (detailMsg != null) {
                            int msgNum = 0;
                            // String hint values are joined with "</br>" in key iteration order.
                            // For example, {"email":"taken","login":"short"} gives
                            // "taken</br>short", and values that are not strings are skipped.
                            Iterator<String> msgs = detailMsg.keys();
                            while (msgs.hasNext()) {
                                Object messages = detailMsg.get(msgs.next());
                                if (messages instanceof String) {
                                    if (msgNum == 0) {
                                        msg = (String) messages;
                                    } else {
                                        msg += "</br>" + messages;
                                    }
                                }
                                // msgNum counts every key, not just strings. If the first value is
                                // not a string, the first kept message starts with the separator,
                                // for example "</br>short".
                                msgNum++;
                            }
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            //Direct passback of message
                            if (mExternalRegisterListener != null) {
                                mExternalRegisterListener.failed(REGISTER_FAILURE.FAILED_ERRORMSG, msg);
                            }
                            return;
                        } else if (!TextUtils.isEmpty(failureMsg)) {
                            //Direct passback of message
                            if (mExternalRegisterListener != null) {
                                mExternalRegisterListener.failed(REGISTER_FAILURE.FAILED_ERRORMSG, failureMsg);
                            }
                            return;
                        }
                    }
                }
            }

            if (mExternalRegisterListener != null) {
                mExternalRegisterListener.failed(REGISTER_FAILURE.FAILED_BAD_RESPONSE, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void handlePaymentReceipt(PS_PurchaseReceipt receipt) {
        if (receipt != null) {
            try {
                //Grab productId for matching and token as orderId
                String receiptId = receipt.productId;
                String orderId = receipt.token != null ? receipt.token : "";

                //Grab current tracked SKUs
                SharedPreferences prefs = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);
                JSONArray keyIds = new JSONArray();
                if (prefs.contains("receiptpoductskus")) {
                    String skus = prefs.getString("receiptpoductskus", "");
                    keyIds = new JSONArray(skus);
                }

                //Remove old ones that clashes
                int pos = -1;
                int total = keyIds.length();
                for (int i = 0; i < total; i++) {
                    String prId = keyIds.optJSONObject(i).optString("productId");
                    if (!TextUtils.isEmpty(prId) && prId.equals(receiptId)) {
                        pos = i;
                    }
                }
                if (pos != -1) {
                    keyIds.remove(pos);
                }

                JSONObject prod = new JSONObject();
                prod.put("productId", receiptId);
                prod.put("token", orderId);
                keyIds.put(prod);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("receiptpoductskus", keyIds.toString());
                // commit writes synchronously, so the products fetch started next, and any receipt
                // check it leads to, reads the updated list.
                editor.commit();

                // When logged out, the receipt stays stored until a later successful login fetches
                // the products list.
                if (isLoggedIn) {
                    //If logged in, fetch the products list so stored receipts get processed
                    obtainAmemberProductsList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Runs only while logged in with a non-empty access token; otherwise it does nothing silently.
    // The shared getter field is replaced on each call.
    protected void obtainAmemberProductsList(){
        try {
            if (isLoggedIn && !TextUtils.isEmpty(mAccessT)) {
                //Build request for obtaining the products list
                mSubscriptionGetter = new SimpleGetter();
                SimpleHttp.HttpResponseListener productsListener = new SimpleHttp.HttpResponseListener() {
                    @Override
                    public void finished(SimpleResponse response) {
                        handleProductsLists(response);
                    }

                    @Override
                    public void cancelled() {
                        handleProductsLists(null);
                    }
                };

                mSubscriptionGetter.mUrl = mProductsListUrl;
                mSubscriptionGetter.mListener = productsListener;
                mSubscriptionGetter.mCustomHeaders = new HashMap<String, String>();
                mSubscriptionGetter.mCustomHeaders.put("Authorization", "Bearer " + mAccessT);
                mSubscriptionGetter.execute();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Expects a JSON object whose "data" array lists products. Any other reply, a cancel, or a
    // null parse result leaves mProductsList unchanged and skips receipt processing.
    protected void handleProductsLists(SimpleResponse response){
        try {
            JSONArray productsList = null;
            if (response != null && (response.mStatusCode == 200 || response.mStatusCode == 201) && !TextUtils.isEmpty(response.mContent)) {
                Object jsonObj = new JSONTokener(response.mContent).nextValue();
                if (jsonObj instanceof JSONObject) {
                    JSONObject jsObj = (JSONObject) jsonObj;
                    productsList = jsObj.optJSONArray("data");
                }
            }

            if (productsList != null) {
                mProductsList = (new AmemberProParser()).parseAmemberProductsList(productsList);
                if (mProductsList != null) {
                    checkPurchaseReciepts(true);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // With initialCall true, the stack is rebuilt from the stored list and the first receipt is
    // posted. With false, it pops and posts the next one, or sets the stack to null when it is
    // empty. onReceiptHandlerSuccess calls the false form after each accepted charge.
    protected void checkPurchaseReciepts(boolean initialCall){
        try{
            if (initialCall) {
                SharedPreferences prefs = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);
                JSONArray keyIds = new JSONArray();
                if (prefs.contains("receiptpoductskus")) {
                    String skus = prefs.getString("receiptpoductskus", "");
                    keyIds = new JSONArray(skus);
                }

                int total = keyIds.length();
                if (total > 0) {
                    toProcess = new Stack<PS_PurchaseReceipt>();
                    for (int i = 0; i < total; i++) {
                        JSONObject prod = keyIds.optJSONObject(i);
                        String prId = prod.optString("productId");
                        String token = prod.optString("token");
                        // Receipts with no matching server product are left out of the stack but
                        // stay in preferences for a later fetch.
                        String amemberProdId = getAmemberProductId(prId);
                        if (!TextUtils.isEmpty(amemberProdId)) {
                            PS_PurchaseReceipt aReceipt = new PS_PurchaseReceipt();
                            aReceipt.productId = prId;
                            aReceipt.token = token;
                            // orderId is reused here to carry the server product id that
                            // postReceiptId sends.
                            aReceipt.orderId = amemberProdId;
                            toProcess.add(aReceipt);
                        }
                    }

                    if (!toProcess.empty()) {
                        checkPurchaseReciepts(false);
                    }
                }
            } else {
                if (toProcess != null) {
                    if (toProcess.empty()) {
                        toProcess = null;
                    } else {
                        postReceiptId(toProcess.pop());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // The first product whose title matches the receipt product id, ignoring case, wins. In dev
    // builds a product titled with the configured default id is the fallback. Example: receipt id
    // "monthly_sub" matches a product titled "Monthly_Sub" with productid 12 and gives "12". No
    // match, or an exception, gives "".
    protected String getAmemberProductId(String receiptProdId) {
        try {
            //Search the products list for a product title matching the receipt product id
            if (!TextUtils.isEmpty(receiptProdId) && mProductsList != null && mProductsList.size() > 0) {
                for (AmemberProProduct prod : mProductsList) {
                    if (prod.title.equalsIgnoreCase(receiptProdId)) {
                        return Integer.toString(prod.productid);
                    }
                }

                //Fall back to checking using dev bought product id if configured
                if (mContext.getResources().getBoolean(R.bool.build_isDev)) {
                    for (AmemberProProduct prod : mProductsList) {
                        if (prod.title.equalsIgnoreCase(mContext.getResources().getString(R.string.productid_default_id))) {
                            return Integer.toString(prod.productid);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Posts an invoice request for one receipt, using the server product id carried in orderId
    // (trimmed) and a fixed payment system id. The reply is passed with the receipt to
    // receiptHandlerResult.
    protected void postReceiptId(final PS_PurchaseReceipt receipt){
        try {
            final String proposedProdId = receipt.orderId;

            HashMap<String, String> regData = new HashMap<String, String>();
            regData.put("products[0][product_id]", proposedProdId.trim());
            regData.put("paysys_id", "google-iap");

            mSubscriptionPoster = new SimplePoster();
            mReceiptListener = new SimpleHttp.HttpResponseListener() {
                @Override
                public void finished(SimpleResponse response) {
                    //Convert to success/failure listener
                    receiptHandlerResult(receipt, response);
                }

                @Override
                public void cancelled() {
                    receiptHandlerResult(receipt, null);
                }
            };

            mSubscriptionPoster.mUrl = mReceiptUrl;
            mSubscriptionPoster.mCustomHeaders = new HashMap<String, String>();
            mSubscriptionPoster.mCustomHeaders.put("Authorization", "Bearer " + mAccessT);
            mSubscriptionPoster.mListener = mReceiptListener;
            mSubscriptionPoster.mFormContent = regData;
            mSubscriptionPoster.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Builds the charge URL from the invoice reply and posts the purchase token to it. Only the
    // reply body is used, not its status. A data object without invoice_id gives "0", and a body
    // that is not a JSON object leaves "-1". Example: {"data":{"invoice_id":57}} gives
    // .../invoice/57/charge.
    protected void receiptHandlerResult(final PS_PurchaseReceipt receipt, SimpleResponse response){
        try {
            String token = receipt.token;

            HashMap<String, String> regData = new HashMap<String, String>();
            JSONObject jsObj;
            String chargeUrl = mProductsChargeUrl;
            String invoiceId = "-1";

            Object jsonObj = new JSONTokener(response.mContent).nextValue();
            if (jsonObj instanceof JSONObject) {
                jsObj = (JSONObject) jsonObj;
                JSONObject data = jsObj.optJSONObject("data");
                if (data != null) {
                    invoiceId = String.valueOf(data.optInt("invoice_id"));
                }
            }

            chargeUrl = chargeUrl.replace("[invoice_id]", invoiceId);
            regData.put("token", token);
            //Activate content for user
            mSubscriptionPoster = new SimplePoster();
            mChargeListener = new SimpleHttp.HttpResponseListener() {
                @Override
                public void finished(SimpleResponse response) {
                    //Only a charge the server accepts counts as a success
                    if (response != null && (response.mStatusCode == 200 || response.mStatusCode == 201)) {
                        onReceiptHandlerSuccess(receipt, response);
                    }
                }

                @Override
                public void cancelled() {
                }
            };

            mSubscriptionPoster.mCustomHeaders = new HashMap<String, String>();
            mSubscriptionPoster.mCustomHeaders.put("Authorization", "Bearer " + mAccessT);
            mSubscriptionPoster.mUrl = chargeUrl;
            mSubscriptionPoster.mListener = mChargeListener;
            mSubscriptionPoster.mFormContent = regData;
            mSubscriptionPoster.execute();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Removes the charged receipt from the stored list and then continues with the next receipt on
    // the stack. An unparsable stored list is treated as empty and nothing is written back.
    protected void onReceiptHandlerSuccess(PS_PurchaseReceipt receipt, SimpleResponse response){
        try {
            String productId = receipt.productId;

            //Loop through saved sku's and remove the appropriate one
            SharedPreferences prefs = mContext.getSharedPreferences("sollaRioLogin", Context.MODE_PRIVATE);
            JSONArray keyIds = new JSONArray();
            if (prefs.contains("receiptpoductskus")) {
                String skus = prefs.getString("receiptpoductskus", "");
                try {
                    keyIds = new JSONArray(skus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (keyIds.length() > 0) {
                int total = keyIds.length();
                int pos = -1;
                for (int i = 0; i < total; i++) {
                    String prId = keyIds.optJSONObject(i).optString("productId");
                    // This match ignores case, unlike the exact match in handlePaymentReceipt. As
                    // there, only the last matching entry is removed.
                    if (!TextUtils.isEmpty(prId) && prId.equalsIgnoreCase(productId)) {
                        pos = i;
                    }
                }

                //If found, lets remove it
                if (pos != -1) {
                    keyIds.remove(pos);
                }
                //commit out the remaining skus
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("receiptpoductskus", keyIds.toString());
                // commit writes synchronously before the next receipt is posted, so each entry is
                // removed before the next request starts.
                editor.commit();
            }

            //Process any receipts left in stack
            checkPurchaseReciepts(false);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // These superclass hooks have no data to give here and all return null.
    @Override
    public ArrayList<String> getCustomCookies() {
        return null;
    }

    @Override
    public LoginResponse getLoginResponse() {
        return null;
    }

    @Override
    public SubscriptionUser getUser() {
        return null;
    }
}

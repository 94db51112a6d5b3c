package com.sollario.subscriptionservice.subscription.service.thirdparty.mergedfinns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.httputils.simple.SimpleHttp;
import com.sollario.httputils.simple.SimplePoster;
import com.sollario.httputils.simple.SimpleResponse;
import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.ServiceStaticUtils;
import com.sollario.subscriptionservice.subscription.object.LoginResponse;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.thirdparty.mergedfinns.MergedFinnsResponse;
import com.sollario.subscriptionservice.subscription.object.thirdparty.mergedfinns.MergedFinnsUser;
import com.sollario.subscriptionservice.subscription.object.thirdparty.webcirix.LoginResult;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.utilities.Consts;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscription service that logs in by posting JSON credentials or tokens to the merged finns root
 * URL. It caches the parsed response in a file and the cookies in another file.
 */
public class Merged_Finns_Service extends SubscriptionService {
    /*=============================================================================================*
     * Class Constants
     *=============================================================================================*/
    private static final String FILE_COOKIES = "mergedFinnsCookies";
    /**
     * File names used with FileManipUtils. Saves, loads and deletes of the same name must agree on
     * these values.
     */
    private static final String FILE_LOGIN = "mergedFinnsLogin";

    //--Keys to be used with the shared prefs
    protected static final String MERGEDFINNS_PUBS = "mergedFinnsPublications";
    /**
     * Keys used both for the "sollaRioLogin" preferences written here and for the "paywayLogin"
     * preferences read when migrating.
     */
    protected static final String MERGEDFINNS_EDITIONS = "mergedFinnsEditions";

    /*=============================================================================================*
     * Class Variables
     *=============================================================================================*/
    /*
     * private Variables
     */
    private MergedFinnsResponse mLoginResponse;
    /**
     * Sent as "appID" in both the password login body and the token refresh body.
     */
    private final int mAppID;

    /*=============================================================================================*
     * Constructors
     *=============================================================================================*/
    public Merged_Finns_Service(Context context, AppConfig_SubscriptionModule subscriptionModule, int pAppID) {
        super(context, subscriptionModule,null);

        // Fixed at construction, and the same id is used for every request this instance makes.
        mAppID = pAppID;

        //--Set the root url
        mRootUrl = context.getString(R.string.urls_subscriptions_merged_finns);
    }

    /*=============================================================================================*
     * Public Login Methods
     *=============================================================================================*/
    @Override
    public void login(Listeners.Listener_SubscriptionLogin loginListener) {
        // Reuses the stored credentials, so it only works after a username and password have been
        // set by an earlier call or by loaded credentials.
        login(mUser,mPassword,loginListener);
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin loginListener, String... params) {
        login(mUser,mPassword,loginListener,params);
    }

    @Override
    public void login(String username, String password, Listeners.Listener_SubscriptionLogin loginListener, String... params) {
       // The username is checked before the password, so when both are empty the listener gets
       // FAILED_NO_USERNAME only.
       try{
           //--Make sure our username and password are not empty or null
           if(!TextUtils.isEmpty(username)){
               if(!TextUtils.isEmpty(password)){
                   //--Update our mUser and mPassword
                   mUser = username;
                   // Stored before the request is sent, so these values stay set even if the
                   // server later rejects them.
                   mPassword = password;

                   //--Update our external listener
                   mExternalListener = loginListener;

                   //--Now embed our params in a Json Object
                   JSONObject credentialsObject = new JSONObject();
                   credentialsObject.put("username",username);
                   credentialsObject.put("password",password);
                   credentialsObject.put("appID",mAppID);

                   //--Now we collect the first web service param into an array
                   if(params != null && params.length > 0){
                       JSONArray subParamsArray = new JSONArray();
                       int paramsLength = 1;

                       for(int paramIndex=0;paramIndex<paramsLength;paramIndex++){
                           subParamsArray.put(params[paramIndex]);
                       }
                   }
                   //--Call our internal method to send the request
                   loginWithJSON(credentialsObject);
               }else{
                   //--No password
                   if(loginListener != null){
                       loginListener.failed(LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
                   }
               }
           }else{
               //--No username
               if(loginListener != null){
                   loginListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
               }
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    @Override
    public void verifyLogin(String... params) {
        //--Do nothing
    }

    /*=============================================================================================*
     * Private Login Methods
     *=============================================================================================*/
    private void loginWithJSON(JSONObject credentialsObject){
        // Creates a new poster for every request but reuses one internal listener for all of them,
        // so every reply goes through parseResponse.
        try{
            //--First construct our SimplePoster instance
            mSubscriptionPoster = new SimplePoster();

            //--If no internal listener has been created then it has not been been initialised or has been destroyed
            if(mInternalListener == null){
                mInternalListener = new SimpleHttp.HttpResponseListener(){
                    @Override
                    public void finished(SimpleResponse response) {
                        //--Parse the response
                        parseResponse(response);
                    }

                    // A cancelled request reaches neither parseResponse nor the external listener,
                    // so a caller waiting on it gets no callback.
                    @Override
                    public void cancelled() {
                        //--Do nothing
                    }
                };
            }

            //--Now set the url and listener
            mSubscriptionPoster.mUrl = mRootUrl;
            // The root URL is used as it stands, so password logins and token refreshes go to the
            // same endpoint.
            mSubscriptionPoster.mListener = mInternalListener;

            //--Set the JSON object to send in the body of the request
            mSubscriptionPoster.mJObject = credentialsObject;

            //--Call the execute method
            mSubscriptionPoster.execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /*=============================================================================================*
     * Response Result
     *=============================================================================================*/
    @Override
    protected void parseResponse(SimpleResponse response) {
        // A null response does nothing, and the external listener is not called.
        try {
            //--Make sure the response is not null
            if (response != null) {
                //--Now we need to check the status code to see if the request was successful
                switch (response.mStatusCode) {
                    // A 200 with an empty body, or a body that does not start with "{", calls no
                    // listener and leaves isLoggedIn unchanged. When the response has headers,
                    // cookies are replaced by its Set-Cookie values, or cleared if there are none.
                    // When it has no headers, the stored cookies are left as they were.
                    case 200:
                        //--Now we have to parse the results
                        String result = response.mContent;

                        //--Check the result
                        if (!TextUtils.isEmpty(result)) {
                            //--So we have received some data so we now need to determine if the response is actually json or not
                            if (result.startsWith("{")) {
                                //--If we have a response here then we are at logged in
                                JSONObject jResponse = new JSONObject(result);

                                //--Check if our current login response object is null before trying to parse
                                if (mLoginResponse == null) {
                                   //--Make sure we start with a new Merged Finns Response object
                                    mLoginResponse = new MergedFinnsResponse();

                                    //--Now create our publications list
                                    mLoginResponse.mPublications = new ArrayList<String>();

                                    //--Now create our editions list
                                    mLoginResponse.mEditions = new ArrayList<String>();
                                }

                                //--Now attempt to grab our loaded login response and populate and missing values
                                Object responseObject = FileManipUtils.loadFile(mContext,FILE_LOGIN);

                                //--Does this object exists
                                if(responseObject instanceof MergedFinnsResponse){
                                    //--Cast the object
                                    mLoginResponse = (MergedFinnsResponse)responseObject;
                                }

                                //--Now parse and store the user object
                                mLoginResponse.user = parseUser(jResponse);

                                //--Now parse and store the access token object
                                mLoginResponse.accessToken = jResponse.optString("accessToken");

                                //--Now parse and store our refresh token
                                mLoginResponse.refreshToken = jResponse.optString("refreshToken");

                                //--Now the expires in time
                                int expiresInTime = jResponse.optInt("expiresIn");

                                //--Now parse and store the expires in parameter
                                if (expiresInTime > 0) {
                                    // The server gives seconds and the field holds an absolute
                                    // time in milliseconds. For example, 3600 becomes now plus
                                    // 3,600,000. The 1000L keeps the multiply in long. A value of
                                    // zero or less keeps the expiry that was already stored.
                                    mLoginResponse.expiresIn = System.currentTimeMillis() + (expiresInTime*1000L);
                                }

                                //--Now the login type
                                mLoginResponse.loginType = jResponse.optString("loginType");

                                //--Now the error response
                                mLoginResponse.error = jResponse.optString("error");

                                //--Now the response unlocks
                                mLoginResponse.unlocks = parseUnlocks(jResponse);

                                //--Now the publications array
                                mLoginResponse.mPublications = parsePublications(jResponse);

                                //--Now our editions array
                                mLoginResponse.mEditions = parseEditions(jResponse);

                                //--Now the userId object
                                mLoginResponse.userId = jResponse.optString("userId");

                                //--Now the payway id
                                mLoginResponse.paywayId = jResponse.optString("paywayId");

                                //--Now parse our products
                                mLoginResponse.products = parseProducts(jResponse);

                                //--Now we check to see if we have any headers from the response
                                if (response.mHeaders != null && response.mHeaders.size() > 0) {
                                    //--Create copy of custom headers
                                    ArrayList<String> cookiesList = new ArrayList<String>();

                                    //--Loop through all the headers
                                    for (Pair<String, String> currentPair : response.mHeaders) {
                                        //--Check the current first value of the pair against our set-cookie string
                                        if (currentPair.getFirst().equalsIgnoreCase("Set-Cookie")) {
                                            //--Now add the value to the list
                                            cookiesList.add(currentPair.getSecond());
                                        }
                                    }

                                    //--Now we should have a list of cookies to save
                                    if (cookiesList.size() > 0) {
                                        //--Trim our list
                                        cookiesList.trimToSize();

                                        //--State that we have made a connection
                                        hasCommentsToken = true;

                                        //--Now we need to store our cookies
                                        saveCustomCookies(cookiesList);
                                    } else {
                                        //--Clear any previous header
                                        clearCustomCookies();

                                        //--Set the comments token state to false
                                        hasCommentsToken = false;
                                    }
                                }

                                //--Save down our user credentials
                                saveUserCredentials();

                                //--Set our is logged in state to true
                                isLoggedIn = true;

                                //--Execute our external listeners success method
                                if (mExternalListener != null) {
                                    // Success is reported only after the credentials and the
                                    // cached response have been queued for saving.
                                    mExternalListener.successful();
                                }
                            }
                        }
                        break;
                    // On any non-200 status the cached login response and isLoggedIn are left
                    // unchanged.
                    default:
                        //--Check our debug state, then output to console and print result
                        if (Consts.isDebug) {
                            // Logged only when debug is on, and the status is the only detail
                            // written.
                            Log.e("devlog1", "An error occurred: " + response.mStatusCode);
                        }

                        //--Check to see if the response code was a bad request
                        if (response.mStatusCode == 400 && !TextUtils.isEmpty(response.mContent) && response.mContent.startsWith("{")) {
                            //--Check for error response
                            if (new JSONObject(response.mContent).optString("error").equalsIgnoreCase("Invalid Credentials")) {
                                //--Incorrect username or password
                                //--Also now we clear out our custom cookies
                                clearCustomCookies();

                                //--Now inform listener that login failed due to bad username and or password
                                if (mExternalListener != null) {
                                    // Only a 400 whose JSON error equals "Invalid Credentials"
                                    // (ignoring case) clears cookies and reports
                                    // FAILED_BAD_USERPASS.
                                    mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
                                }
                                // Skips the generic failure so the listener is told only once.
                                break;
                            }
                        }

                        //--Execute our external listeners  failed method
                        if (mExternalListener != null) {
                            // Every other failure reaches the listener with no reason code.
                            mExternalListener.failed(null, null);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--This method will be used to parse and retrieve the users publications
    protected ArrayList<String> parsePublications(JSONObject rootObject){
        //--Create our list to be populated
        ArrayList<String> publicationsList = new ArrayList<String>();

        // If reading an element throws, the entries added so far are still returned.
        try{
            //--We have been able to successfully parse the response, now grab the publications array and add each publication to the publications list
            JSONArray publicationsArray = rootObject.optJSONArray("publications");

            //--Now verify it isn't null
            if(publicationsArray != null){
                int publicationsLength = publicationsArray.length();

                if(publicationsLength>0){
                    //--Log the publications
                    if(Consts.isDebug){
                        Log.w("devlog2","Publications: "+publicationsArray.toString());
                    }

                    //--Now loop through the list
                    for(int publicationsIndex=0;publicationsIndex<publicationsLength;publicationsIndex++){
                        publicationsList.add(publicationsArray.getString(publicationsIndex));
                    }

                    //--Now trim the list
                    publicationsList.trimToSize();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Never null. It is empty when the key is missing or the array is empty.
        return publicationsList;
    }

    //--This method will be used to parse and retrieve the users editions
    protected ArrayList<String> parseEditions(JSONObject rootObject){
        //--Create our list to be populated
        ArrayList<String> editionsList = new ArrayList<String>();

        try{
            //--We have been able to successfully parse the response, now grab the editions array and add each edition to the editions list
            JSONArray editionsArray = rootObject.optJSONArray("editions");

            //--Now verify it isn't null
            if(editionsArray != null){
                int editionsLength = editionsArray.length();

                if(editionsLength>0){
                    //--Log the editions
                    if(Consts.isDebug){
                        Log.w("devlog2","Publications: "+editionsArray.toString());
                    }

                    //--Now loop through the list
                    for(int editionIndex=0;editionIndex<editionsLength;editionIndex++){
                        editionsList.add(editionsArray.getString(editionIndex));
                    }

                    //--Now trim the list
                    editionsList.trimToSize();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Never null. It is empty when the key is missing or the array is empty.
        return editionsList;
    }

    //--This method will be used to parse and retrieve the user object
    protected MergedFinnsUser parseUser(JSONObject rootObject){
        // A reply without a "user" object throws on the first optString. The exception is caught
        // and null is returned, so the stored user becomes null.
        try{
            //--We have been able to successfully parse the response, now grab the user object
            JSONObject userObj = rootObject.optJSONObject("user");

            //--Create our merged finns user object
            MergedFinnsUser mUser = new MergedFinnsUser();

            //--Now store the alias
            mUser.alias = userObj.optString("alias");

            //--Now store the email
            mUser.email = userObj.optString("email");

            //--Now store the first name
            mUser.firstName = userObj.optString("firstName");

            //--Now store the last name
            mUser.lastName = userObj.optString("lastName");

            //--Now return the object
            return mUser;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when parsing threw.
        return null;
    }

    //--This method returns a list of unlocks from the mergedFinns response
    protected ArrayList<String> parseUnlocks(JSONObject rootObject){
        //--Create our list to be populated
        ArrayList<String> unlocksList = new ArrayList<String>();

        try{
            //--We have been able to successfully parse the response, now grab the unlocks array and add each unlock to the unlocks list
            JSONArray unlocksArray = rootObject.optJSONArray("unlocks");

            //--Now verify it isn't null
            if(unlocksArray != null){
                int unlocksLength = unlocksArray.length();

                if(unlocksLength>0){
                    //--Log the unlocks
                    if(Consts.isDebug){
                        Log.w("devlog1","Products: "+unlocksArray.toString());
                    }

                    //--Now loop through the list
                    for(int unlocksIndex=0;unlocksIndex<unlocksLength;unlocksIndex++){
                        unlocksList.add(unlocksArray.getString(unlocksIndex));
                    }

                    //--Now trim the list
                    unlocksList.trimToSize();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Never null. A missing "unlocks" key gives an empty list, and hasUnlocks then returns
        // false for every code.
        return unlocksList;
    }

    //--This method returns a list of products from the mergedFinns response
    public ArrayList<String> parseProducts(JSONObject rootObject){
        // Unlike the other parsers this one does not log, and it trims the list even when the key
        // is missing.
        ArrayList<String> mProducts = new ArrayList<String>();

        try{
            //--We have been able to successfully parse the response, now grab the products array
            JSONArray productsArray = rootObject.optJSONArray("products");

            //--Loop through each list item and add to the above list
            if(productsArray != null){
                int productLength = productsArray.length();

                //--Now loop through the array
                for(int index=0;index<productLength;index++){
                    mProducts.add(productsArray.getString(index));
                }
            }

            //--Now trim the products list
            mProducts.trimToSize();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Never null. It holds whatever was read before any exception.
        return mProducts;
    }

    /*=============================================================================================*
     * Cookie Methods
     *=============================================================================================*/
    //--This method will be used to save the custom cookies down
    protected void saveCustomCookies(final ArrayList<String> cookiesTable){
        // An empty or null list writes nothing, so any cookie file already saved stays.
        try{
            //--Make sure our cookiesTable isn't empty or null
            if(cookiesTable != null && cookiesTable.size() > 0){
                //--Now use the AsyncTask class to write the file to memory
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // AsyncTask.execute runs tasks one after another on the default serial
                        // executor, so a save and a later clear run in the order they were queued.
                        // A read made straight after queuing can still see the old file.
                        FileManipUtils.saveToFile(mContext,cookiesTable,FILE_COOKIES);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //--This method will be used to clear out the custom http header
    protected void clearCustomCookies(){
        try{
            //--Use Async Task to Clear out our cookie file from memory
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Deletion happens later on a background thread, so getCustomCookies called
                    // right away can still return the old list.
                    FileManipUtils.deleteFile(mContext,FILE_COOKIES);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //--This method will return copy of cookies
    @Override
    public ArrayList<String> getCustomCookies(){
        // Returns null when no file exists or it holds something other than an ArrayList. The
        // element type is not checked.
        ArrayList<String> cookiesCopy = null;

        try {
            //--Load in the table
            Object cookiesObject = FileManipUtils.loadFile(mContext, FILE_COOKIES);

            //--Verify the object before casting
            if (cookiesObject instanceof ArrayList) {
                cookiesCopy = (ArrayList<String>) cookiesObject;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return cookiesCopy;
    }

    /*=============================================================================================*
     * Cache methods
     *=============================================================================================*/
    @Override
    protected void saveUserCredentials() {
        // Nothing is saved, not even by the superclass, while mLoginResponse is null.
        try{
            //--Make sure our TULO login response is not null
            if(mLoginResponse != null){
                //--Call superclass
                super.saveUserCredentials();

                //--Now we will store all the individual values down individually incase we dont use the TULO login so we don't have any dirty date
                SharedPreferences prefs = mContext.getSharedPreferences("sollaRioLogin",0);
                // String.valueOf writes the text "null" when the JSON array field is unset.
                SharedPreferences.Editor prefEditor = prefs.edit();

                //--Now save down all the editions and subscriptions separately
                //--Save down publications list
                prefEditor.putString(MERGEDFINNS_PUBS,String.valueOf(mLoginResponse.publicationsObj));

                //--Save down editions list
                prefEditor.putString(MERGEDFINNS_EDITIONS,String.valueOf(mLoginResponse.editionsObj));

                //--Persist the edits
                prefEditor.apply();

                //--Save down our tulo response
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the task runs, not when it is queued, so this
                        // saves whatever mLoginResponse holds at that moment.
                        FileManipUtils.saveToFile(mContext,mLoginResponse,FILE_LOGIN);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores login state. The cached response file comes first. Otherwise the old state is
     * cleared and a response is rebuilt from the legacy web cirix file or the "paywayLogin"
     * preferences. The result is then validated by loginType.
     */
    @Override
    public void loadUserCredentials() {
        try{
            //--Call our superclass first
            super.loadUserCredentials();

            //--Load up our TULO Login
            Object responseObject = FileManipUtils.loadFile(mContext,FILE_LOGIN);

            //--Check the response
            if(responseObject instanceof MergedFinnsResponse){
                //--Cast the response object and now our login response should be populated with the loaded credentials
                mLoginResponse = (MergedFinnsResponse)responseObject;
            }else{
                //--Now check if we have pre-existing user credentials, if we do then we will generate a login response from this
                logout();

                //--Create our MF Login Response from legacy data if we have any
                mLoginResponse = new MergedFinnsResponse();

                //--Check for a login result object
                Object webCirixObject = FileManipUtils.loadFile(mContext,"webCirixLogin");
                // A legacy web cirix file only sets the login type. For that type, the code below
                // logs in again with mUser and mPassword when online.
                if(webCirixObject instanceof LoginResult){
                    //--Set our login type
                    mLoginResponse.loginType = "webcirix";
                }else{
                    //--Delete Web Cirix cached data
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            FileManipUtils.deleteFile(mContext,"webCirixLogin");
                        }
                    });

                    //--Now we try and see if we can find any legacy credentials laying around
                    SharedPreferences legacyPrefs = mContext.getSharedPreferences("paywayLogin",0);

                    //--Let's retrieve data from the devices shared preferences so when the user moves over to this login they do not need to redo their login
                    if(legacyPrefs.contains(MERGEDFINNS_PUBS)){
                        //--Fill publications array
                        mLoginResponse.publicationsObj = new JSONArray(legacyPrefs.getString(MERGEDFINNS_PUBS,null));

                        //--Refresh the publications list
                        mLoginResponse.mPublications = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(mLoginResponse.publicationsObj);

                        //--Fill editions array
                        mLoginResponse.editionsObj = new JSONArray(legacyPrefs.getString(MERGEDFINNS_EDITIONS,null));

                        //--Refresh the editions list
                        mLoginResponse.mEditions = (ArrayList<String>) ServiceStaticUtils.jsonArrayToStringList(mLoginResponse.editionsObj);
                    }

                    //--Check the login type first
                    String accessToken = legacyPrefs.getString("accessToken", null);

                    //--Make sure we have a valid access token before we go about doing anything
                    if (!TextUtils.isEmpty(accessToken)) {
                        //--Now parse and store the expires in parameter
                        long expiresIn = legacyPrefs.getLong("expiresIn", 0);

                        //--Now store the refresh token
                        String refreshToken = legacyPrefs.getString("refreshToken", null);

                        //--Now we need to familiarise the legacy data with the objects we make merge web cirix and merged finns easier
                        mLoginResponse.loginType = "tulo";
                        // The legacy expiresIn is compared directly with currentTimeMillis later,
                        // so it must already be an absolute time in milliseconds. If it is missing
                        // it reads as 0, which counts as expired.
                        mLoginResponse.accessToken = accessToken;
                        mLoginResponse.refreshToken = refreshToken;
                        mLoginResponse.expiresIn = expiresIn;
                    }else{
                        //--No legacy access token, so let the listener know
                        if (mExternalListener != null) {
                            // With no legacy token the login type stays empty, so the validation
                            // step below does nothing further.
                            mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
                        }
                    }
                }
            }

            //--Does this object contain valid data
            if(mLoginResponse != null && !TextUtils.isEmpty(mLoginResponse.loginType)){
                //--Now that we have loaded our current TULO login we need to check if were using TULO or if we will be using web cirix
                if(mLoginResponse.loginType.equalsIgnoreCase("tulo")){
                    //--Now we need to check the access token and its expiry time
                    if(!hasAccessTokenExpired()){
                        //--Now populate our booleans so routines run successfully
                        isLoggedIn = true;
                        // An unexpired token counts as logged in without any network call.
                        hasCommentsToken = true;

                        //--Now execute our listener success
                        if(mExternalListener != null){
                            mExternalListener.successful();
                        }
                    }else{
                        //--Check for an internet connection
                        if(NetworkUtils.isConnected(mContext)){
                            //--Now generate a Json Object that we can use to send the request to TULO
                            JSONObject credentialsObject = new JSONObject();
                            // The refresh request sends tokens instead of a password, and the
                            // reply is handled by the same parseResponse as a password login.
                            credentialsObject.put("accessToken",mLoginResponse.accessToken);
                            credentialsObject.put("refreshToken",mLoginResponse.refreshToken);
                            credentialsObject.put("appID",mAppID);

                            //--Execute our JSON
                            loginWithJSON(credentialsObject);
                        }else{
                            //--Populate our garbage variables
                            isLoggedIn = true;
                            // While offline, the stored login is taken as valid until a later
                            // request proves otherwise.
                            hasCommentsToken = true;

                            //--Now execute our listener success as we can't verify if the devices token is valid or not so we will assume its valid until we confirm it isn't
                            if(mExternalListener != null){
                                mExternalListener.successful();
                            }
                        }
                    }
                }else{
                    //--Before we search for the data, check if we have connectivity
                    if(NetworkUtils.isConnected(mContext)){
                        //--Otherwise we just use mUser and mPassword to re-authenticate
                        login(mUser,mPassword,mExternalListener);
                    }else{
                        //--Populate our garbage variables
                        isLoggedIn = true;
                        // While offline, any non-"tulo" login type is likewise taken as logged in.
                        hasCommentsToken = true;

                        //--Now execute our listener success
                        if(mExternalListener != null){
                            mExternalListener.successful();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Validates the current access token
     *
     * @return true if the access token has expired or cannot be checked
     */
    private boolean hasAccessTokenExpired(){
        // If mLoginResponse is null, the resulting exception is caught and the token counts as
        // expired.
        try{
            //--Check the current time against the expires in value and return the result (expired/valid)
            return !(System.currentTimeMillis() < mLoginResponse.expiresIn);
        }catch (Exception e){
            e.printStackTrace();
        }
        // An expiry equal to the current time also counts as expired.
        return true;
    }

    /*=============================================================================================*
     * Getters & Setters
     *=============================================================================================*/
    @Override
    public boolean hasUnlocks(String unlockCode) {
        //--First make sure we have a valid login response
        if(mLoginResponse != null && mLoginResponse.unlocks != null){
            //--Check for * (all access)
            if(mLoginResponse.unlocks.contains("*")){
                // The "*" code does not grant access by itself. The decision is passed to the
                // superclass.
                return super.hasUnlocks(unlockCode);
            }

            //--Now return the response from the unlock codes
            return mLoginResponse.unlocks.contains(unlockCode);
        }

        //--Use generic service login state
        return super.hasUnlocks(unlockCode);
    }

    /**
     * Returns the live cached object, which is null after logout.
     */
    @Override
    public LoginResponse getLoginResponse(){
        return mLoginResponse;
    }

    /*=============================================================================================*
     * Logout Methods
     *=============================================================================================*/
    @Override
    public void logout() {
        //--Call superclass
        super.logout();

        // The in-memory state is cleared at once, while the file and cookie deletions are queued
        // and run later on a background thread.
        try{
            //--Now we can clear the current cached login response and reset our booleans
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    FileManipUtils.deleteFile(mContext,FILE_LOGIN);
                }
            });

            //--Now set our internal variables to null
            mLoginResponse = null;

            //--Set comments token and is logged in to false
            hasCommentsToken = false;
            // Set before the cookie clear is queued, so the logged-out state is visible even
            // before the files are deleted.
            isLoggedIn = false;

            //--Clear our custom cookies
            clearCustomCookies();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive match against the cached publications or editions. It returns false
     * whenever there is no login response.
     */
    public boolean canAccess(String id,boolean isPub){
        //--Now create a list to search for the required details inside of (Publications or editions)
        List<String> accessList = null;

        //--First make sure we have a valid login response
        if(mLoginResponse != null){
            //--Now check the values of isPub and set the accesslist variable to the required list
            if(isPub){
                //--Use merged finns publications list
                accessList = mLoginResponse.mPublications;
            }else{
                //--Use merged finns editions list
                accessList = mLoginResponse.mEditions;
            }

            //--Check if we have a non null list
            if(accessList != null && accessList.contains(id)){
                return true;
            }
        }

        return false;
    }
}

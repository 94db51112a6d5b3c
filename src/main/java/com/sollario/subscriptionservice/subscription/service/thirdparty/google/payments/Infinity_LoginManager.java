package com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments;

import android.app.Application;
import android.content.Context;

import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;
import com.sollario.subscriptionsdk.managers.login.PS_LoginPoster;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login manager that posts credentials to an Infinity endpoint and turns the JSON reply into
 * subscription unlocks held through put(). The URL and third credential are kept in fields, so a
 * later call reuses them.
 */
public class Infinity_LoginManager extends PS_LoginManager {
   /*=============================================================================================*
    * Class Constants
    *=============================================================================================*/
    private static final long serialVersionUID = 5251099801791593363L;

   /*=============================================================================================*
    * Class Variables
    *=============================================================================================*/
   /*
    * protected Variables
    */
    protected Application application;

   /*
    * public Variables
    */
    public String infinityURL;
    /**
     * Public and never reset by this class, so a value set by one login call stays in use for
     * every later call that does not replace it.
     */
    public String thirdCredential;

   /*=============================================================================================*
    * Class Initialisation
    *=============================================================================================*/
    @Override
    public void initialise(Context context) {
        // Runs before the application is taken from mContext on the next step, so the superclass
        // setup comes first.
        super.initialise(context);

        //--Now we extract the application object
        application = (Application) (mContext.getApplicationContext());
    }

   /*=============================================================================================*
    * Login Methods
    *=============================================================================================*/
    public void login(String infinityURL, String user, String password, final LoginListener loginListener){
        // Stored in the field rather than passed on, because the three-argument login below builds
        // its poster from the fields.
        this.infinityURL = infinityURL;

        login(user,password,loginListener);
    }

    public void login(String infinityURL, String user, String password, String thirdCredential, final LoginListener loginListener){
        // Set before delegating, and kept afterwards, so later calls through the shorter overloads
        // still send this credential.
        this.thirdCredential = thirdCredential;

        login(infinityURL,user,password,loginListener);
    }

    /**
     * Builds the poster from the infinityURL and thirdCredential fields. If neither overload above
     * has run, both fields are still null when they are passed.
     */
    @Override
    public void login(final String user, final String password, final LoginListener loginListener){
        //--First construct our Infinity login Poster
        Infinity_LoginPoster loginPoster = new Infinity_LoginPoster(infinityURL, user, password, thirdCredential,mApplicationPackage,"",new PS_LoginPoster.HttpRetrieverListener() {
            @Override
            public void finished(String result) {
                try {
                    // Any exception thrown while handling the reply is printed and swallowed, so
                    // the listener may get no callback at all.
                    loginResult(user, password, result, loginListener);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void cancelled() {
                try {
                    if (loginListener != null){
                        // A cancelled post is reported as a failure with an empty message, the
                        // same as an unreadable reply.
                        loginListener.failure("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The result comes back only through the listener above.
        loginPoster.execute();
    }

   /*=============================================================================================*
    * Login Results
    *=============================================================================================*/
    @Override
    protected void loginResult(String user, String password, String result, LoginListener loginListener) {
        //--Now we need to read in the response from Infinity
        try{
            //--Make sure this manager is not destroyed
            if(!isDestroyed){
                //--Clear our local variables
                clear();

                //--Now parse through the json objects
                try{
                    //--Convert our string to a JSONObject
                    JSONObject responseObject = new JSONObject(result);

                    //--Extract the application
                    JSONObject application = responseObject.optJSONObject("application");

                    //--Was the application object found
                    if(application != null){
                        //--has access or not
                        Boolean hasAccess = application.optBoolean("access",false);

                        //--Does the user have permission to access this application
                        if(hasAccess){
                            //--Boolean to tell us if the login is successful or not
                            boolean loginSuccessful = false;

                            //--Now extract the universal end date (if it exists)
                            String universalEndDate = application.optString("enddate");

                            //--Does the universal end date exist and is it not empty
                            if(!universalEndDate.isEmpty()){
                                //--First create our instance
                                PS_SubscriptionPurchase universalSubUnlock = new PS_SubscriptionPurchase(UNIVERSAL_SUB,universalEndDate);

                                //--Now add the universal subscription unlock
                                put(UNIVERSAL_SUB,universalSubUnlock);

                                //--Now we can save down our login information
                                saveLogin(user,password);

                                //--Now we have a successful login
                                loginSuccessful = true;

                                //--Now let the callback know we have had success
                                if(loginListener != null){
                                    // A non-empty universal end date grants only the universal
                                    // subscription. The publications array is not read in this
                                    // case.
                                    loginListener.success();
                                }
                            }else{
                                //--Now extract our publications json object
                                JSONArray publicationsArray = responseObject.optJSONArray("publications");

                                //--Now verify we have an array to parse
                                if(publicationsArray != null){
                                    //--Now loop through the JSONArray to check for login information
                                    int arrayLength = publicationsArray.length();
                                    // One logged-in publication is enough for success. Entries
                                    // with an empty guid are stored under UNIVERSAL_SUB, so
                                    // several of them overwrite one another.
                                    int loginCount = 0;

                                    //--Now loop
                                    for(int index=0;index<arrayLength;index++){
                                        //--Extract our publication json object
                                        JSONObject publicationObject = publicationsArray.optJSONObject(index);

                                        //--Does this item have an actual object
                                        if(publicationObject != null){
                                            //--Do we have login
                                            boolean publicationLoginSuccessful = publicationObject.optBoolean("loggedin",false);

                                            //--Was the login a success
                                            if(publicationLoginSuccessful){
                                                //--We have found a logged in publications so extract the guid
                                                String publicationGuid = publicationObject.optString("publicationguid");

                                                //--Does the publications guid have a result
                                                if(publicationGuid.isEmpty()){
                                                    // An empty guid falls back to the universal key, so
                                                    // that publication unlocks everything the universal
                                                    // key unlocks.
                                                    publicationGuid = UNIVERSAL_SUB;
                                                }

                                                //--Extract the date for expiry
                                                String expiryDate = universalEndDate;

                                                //--Now store down our publications unlock
                                                put(publicationGuid, new PS_SubscriptionPurchase(publicationGuid,expiryDate));

                                                //--Increment our loginCount
                                                loginCount++;
                                            }
                                        }
                                    }

                                    //--Did we login to a single publications
                                    if(loginCount>0){
                                        //--Store down our login
                                        saveLogin(user,password);

                                        //--Now we have a successful login
                                        loginSuccessful = true;

                                        //--Now let the callback know we have had success
                                        if(loginListener != null){
                                            loginListener.success();
                                        }
                                    }
                                }
                            }

                            // Returns early so the generic failure("") below is not sent after
                            // success() has already run.
                            if(loginSuccessful){
                                return;
                            }
                        }else{
                            //--Since we are unsuccesful lets clear
                            logout();

                            //--Let the listener know
                            if (loginListener != null) {
                                // Only an explicit access of false logs the user out and sends
                                // this message. A missing application object falls through to the
                                // generic failure instead.
                                loginListener.failure("Login was unsuccessful.");
                            }
                            // Skips the generic failure below so the listener hears only once.
                            return;
                        }
                    }
                }catch(JSONException ex){
                    // A reply that is not valid JSON is printed and then reported through the
                    // generic failure below.
                    ex.printStackTrace();
                }
            }

            //--Now let the callback know we have had no success
            if(loginListener != null){
                // Reached when the manager is destroyed, when JSON parsing fails, when the
                // application object is missing, or when access is granted but nothing was
                // unlocked.
                loginListener.failure("");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Builds one subscription service for each configured module that has unlocks, keeps them in
 * mServices by type key, and routes login, registration, verification, logout, receipts and access
 * checks across them. loadConfig creates each service and starts its credential load. Each load
 * reports to mLoginListener, which counts finished loads. When the count equals the number of
 * configured modules, it detaches the listener from every service and tells the Listener_Services
 * that startup is ready. Login and registration try the services one at a time from a shared
 * stack, and go to the next service only on failures that do not settle the outcome. Every public
 * method catches and prints its own exceptions, so queries fall back to a default result instead
 * of throwing.
 */
package com.sollario.subscriptionservice.subscription.component.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionRegister;
import com.sollario.subscriptionservice.subscription.object.LoginAttempt;
import com.sollario.subscriptionservice.subscription.object.RegisterAttempt;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService.LOGIN_FAILURE;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService.REGISTER_FAILURE;
import com.sollario.subscriptionservice.subscription.service.thirdparty.acs.ACS_Service;
import com.sollario.subscriptionservice.subscription.service.thirdparty.amember.AmemberProService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.ifj.IFJService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.mergedfinns.Merged_Finns_Service;
import com.sollario.subscriptionservice.subscription.service.thirdparty.mg2.MG2_Service;
import com.sollario.subscriptionservice.subscription.service.thirdparty.oauth.OauthService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioCustomService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.piano.PianoService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.pianosdk.PianoSdkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

public class SubscriptionsHelper {

	/**
	 * Type strings matched case-insensitively against each module's mType in loadConfig; most of
	 * the create methods also use the same constant as the service's key in mServices.
	 */
	public static final String SERVICE_SOLLARIO = "SollaRio";
	/**
	 * Key used instead of SERVICE_SOLLARIO when mUsesSollaRioCustom is set, so a lookup by
	 * SERVICE_SOLLARIO then finds nothing.
	 */
	public static final String SERVICE_PAGESUITECUSTOM = "SollaRioCustom";
	public static final String SERVICE_SUBSCRIPTION = "Payments";
	public static final String SERVICE_SUBSCRIPTION_EXT = "PaymentsExternal";
	public static final String SERVICE_ACS = "ACS";
	public static final String SERVICE_IFJ = "IFJModule";
    public static final String SERVICE_MERGED_FINNS = "Merged_Finns";
    public static final String SERVICE_MG2 = "MG2";
	public static final String SERVICE_PIANO = "Oauth";
    public static final String SERVICE_AMEMBER = "Amember";
    public static final String SERVICE_PIANOSDK = "PianoSDK";
	/**
	 * Returned by hasLogin when no service reports isLoggedIn.
	 */
	public static final String SERVICE_NONE = "noLogin";
    public static final String SERVICE_TULO = "tulo";
    public static final String SERVICE_WEBCIRIX = "WebCirix";

    public static final String SERVICE_PAYWAY = "PayWay";
	
	/**
	 * Results of canComment: the first when the named service holds a comments token, the second
	 * otherwise.
	 */
	public static final String COMMENT_AUTH_COOKIE = "authViaCookies";
	public static final String COMMENT_AUTH_NONE = "notAuthed";

	
	/**
	 * Unlock keys, looked up in lower case in each module's mUnlocks map and passed to the
	 * services' hasUnlocks; reader and edition both grant reader access.
	 */
	public static final String UNLOCKS_READER = "reader";
	public static final String UNLOCKS_READER2 = "edition";
	public static final String UNLOCKS_COMMENTS = "comments";
	public static final String UNLOCKS_APP = "app";
	/**
	 * loadConfig looks this up as selectedarticle because of toLowerCase, but canAccessArticles
	 * passes it to hasUnlocks in its original case.
	 */
	public static final String UNLOCKS_ARTICLE = "selectedArticle";
	/**
	 * An unlock key such as pub:abc names one publication; loadConfig reports abc, and
	 * canAccessPublication rebuilds pub:abc from a publication id.
	 */
	public static final String PUB_PREFIX = "pub:";

	
	public boolean mUsesSollaRioCustom = false;

	protected Context mContext;
	/**
	 * Services by key, filled by the create methods. HashMap iteration order is unspecified, so
	 * the order in which services are tried or answer access checks does not follow the config
	 * order.
	 */
	public HashMap<String, SubscriptionService> mServices; 
	public AppConfig_Subscriptions mSubscriptionsConfig;
	protected Listener_Services mServicesListener;
	protected Listener_SubscriptionLogin mLoginListener;
    /**
     * Passed to each GoogleService and consulted by canAccessEdition for per-edition access.
     */
    public PaymentsHelper mPaymentsHelper;
	
	/**
	 * Count of credential loads that have finished, whether they succeeded or failed, compared
	 * with the module count to decide when to report ready.
	 */
	protected int mServicesChecked = 0;
	
	/**
	 * Credentials and listeners of the latest login, read again by attemptLogin each time it moves
	 * on to the next service.
	 */
	protected LoginAttempt mLoginAttempt;
	/**
	 * Services not yet tried by the current login or registration; login and registerUser each
	 * replace it with a fresh stack.
	 */
	protected Stack<SubscriptionService> mServiceStack;
	protected RegisterAttempt mRegisterAttempt;

	
	/**
	 * Builds the counting listener that the created services report their credential loads to. The
	 * listener reads mSubscriptionsConfig, which is only set by loadConfig, so no report can be
	 * counted before loadConfig has stored a config.
	 */
	public SubscriptionsHelper(Application context, PaymentsHelper paymentsHelper, Listener_Services mServicesListener) {
		try{
			mContext = context;
			mServices = new HashMap<String, SubscriptionService>();
            mPaymentsHelper = paymentsHelper;
			
			this.mServicesListener = mServicesListener;
			
			// Both callbacks count the same way, so a failed credential load still counts toward
			// readiness and one bad service cannot hold back startup.
			mLoginListener = new Listener_SubscriptionLogin() {

				@Override
				public void successful() {
					try{
						mServicesChecked++;
						// With a null module list, one report is enough. Otherwise ready fires
						// when the count equals the list size. Example: with three modules, the
						// third report makes mServicesChecked 3 and fires ready; a fourth report
						// makes it 4 and does nothing.
						int srvCount = 1;
						if(mSubscriptionsConfig.mModules != null)
						{
							srvCount = mSubscriptionsConfig.mModules.size();
						}
						if(mServicesChecked == srvCount)
						{
							// Detaches the listener from every service before ready, so later
							// callbacks those services send through mExternalListener no longer
							// reach this counter.
							removeListenerFromService();
							if(SubscriptionsHelper.this.mServicesListener != null)
							{
								SubscriptionsHelper.this.mServicesListener.ready();
							}
						}
					}catch(Exception ex){ex.printStackTrace(); }
				}

				@Override
				public void failed(LOGIN_FAILURE mFailure, String mValidationError) {
					try{
						mServicesChecked++;
						int srvCount = 1;
						if(mSubscriptionsConfig.mModules != null)
						{
							srvCount = mSubscriptionsConfig.mModules.size();
						}
						if(mServicesChecked == srvCount)
						{
							removeListenerFromService();
							if(SubscriptionsHelper.this.mServicesListener != null)
							{
								SubscriptionsHelper.this.mServicesListener.ready();
							}
						}
					}catch(Exception ex){ex.printStackTrace(); }
				}
				
			};
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Stores the config, creates a service for each module that has unlocks, and tells the
	 * services listener which features need login. A module type with unlocks that matches none of
	 * the branches creates nothing. Ready is reported directly when the config is null, when its
	 * module list is null or empty, or when no module has unlocks. Otherwise ready comes from the
	 * counting listener as the loads finish.
	 */
	public void loadConfig(AppConfig_Subscriptions mSubscriptionsModules) {
		try{
			// stays true only while no module has unlocks
			boolean noModuleUnlocks = true;
			
			if(mSubscriptionsModules != null)
			{
				mSubscriptionsConfig = mSubscriptionsModules;
				// A null or empty module list has nothing to protect, so ready is reported at once
				// in the else branch.
				if(mSubscriptionsConfig.mModules != null && mSubscriptionsConfig.mModules.size() > 0)
				{
					for(AppConfig_SubscriptionModule mModule : mSubscriptionsModules.mModules)
					{
						// Only modules with an unlocks map get a service; every other module is
						// counted as finished at once in the else branch below.
						if(mModule.mUnlocks != null)
						{
							noModuleUnlocks = false;
							
							// WebCirix, PayWay and tulo modules all go through the same creator,
							// createMergedFinnsService.
							if(mModule.mType.equalsIgnoreCase(SERVICE_WEBCIRIX))
							{
								createMergedFinnsService(mModule);
								
								if(mServicesListener != null)
								{
									mServicesListener.usesSubscriptions();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_PAYWAY) || mModule.mType.equalsIgnoreCase(SERVICE_TULO))
							{
								createMergedFinnsService(mModule);
								
								if(mServicesListener != null)
								{
									mServicesListener.usesSubscriptions();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_SOLLARIO))
							{
								// mUsesSollaRioCustom must be set before loadConfig runs, because
								// it chooses which SollaRio class is built.
								if(mUsesSollaRioCustom)
	                            {
	                                createSollaRioCustomService(mModule);
	                            }
	                            else
	                            {
	                                createSollaRioService(mModule);
	                            }
								
								if(mServicesListener != null)
								{
									mServicesListener.usesSubscriptions();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_SUBSCRIPTION))
							{
								// Payment modules report hasPayments instead of usesSubscriptions.
								createSubscriptionService(mModule);
								
								if(mServicesListener != null)
								{
									mServicesListener.hasPayments();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_SUBSCRIPTION_EXT))
							{
								// External payments build no service here, so the module is
								// counted as finished at once to keep the readiness count in step
								// with the module list.
								if(mServicesListener != null)
								{
									mServicesListener.hasPayments();
								}
								if(mLoginListener != null)
								{
									mLoginListener.successful();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_ACS))
							{
								// ACS and MG2 get their own listeners, which pass their credential
								// loads on to the startup counter.
								createACSService(mModule);
								
								if(mServicesListener != null)
								{
									mServicesListener.usesSubscriptions();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_MG2))
							{
								createMG2Service(mModule);
								
								if(mServicesListener != null)
								{
									mServicesListener.usesSubscriptions();
                                    // MG2 and PianoSDK are the only types that also report
                                    // usesWebLogin.
                                    mServicesListener.usesWebLogin();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_IFJ))
							{
								createIFJService(mModule);
								
								if(mServicesListener != null)
								{
									mServicesListener.usesSubscriptions();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_PIANO))
							{
								createPianoOauthService(mModule);
								
								if(mServicesListener != null)
								{
									mServicesListener.hasPayments();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_AMEMBER))
							{
								createAmemberProService(mModule);
								
								if(mServicesListener != null)
								{
									mServicesListener.usesSubscriptions();
								}
							}
							else if(mModule.mType.equalsIgnoreCase(SERVICE_PIANOSDK))
							{
								createPianoSdkService(mModule);
								
								if(mServicesListener != null)
								{
									mServicesListener.usesSubscriptions();
                                    mServicesListener.usesWebLogin();
								}
							}
						}
						else
						{
							if(mLoginListener != null)
							{
								mLoginListener.successful();
							}
						}
						
						// These checks run for every module with a non-empty unlocks map, whatever
						// its type, including types that built no service.
						if(mServicesListener != null && mModule.mUnlocks != null && mModule.mUnlocks.size() > 0)
						{
							// Keys are compared in lower case, so a map key stored as
							// selectedArticle would not trigger articlesRequireLogin.
							if(mModule.mUnlocks.containsKey(SubscriptionsHelper.UNLOCKS_READER.toLowerCase()) || mModule.mUnlocks.containsKey(SubscriptionsHelper.UNLOCKS_READER2.toLowerCase()))
							{
								if(mServicesListener != null)
                                {
                                    mServicesListener.readerRequiresLogin();
                                }

							}
							if(mModule.mUnlocks.containsKey(SubscriptionsHelper.UNLOCKS_ARTICLE.toLowerCase()))
							{
								if(mServicesListener != null)
                                {
                                    mServicesListener.articlesRequireLogin();
                                }
							}
							if(mModule.mUnlocks.containsKey(SubscriptionsHelper.UNLOCKS_APP.toLowerCase()))
							{
								if(mServicesListener != null)
                                {
                                    mServicesListener.appRequiresLogin();
                                }
							}
							if(mModule.mUnlocks.containsKey(SubscriptionsHelper.UNLOCKS_COMMENTS.toLowerCase()))
							{
								if(mServicesListener != null)
                                {
                                    mServicesListener.commentsRequiresLogin();
                                }
							}
							for(String key : mModule.mUnlocks.keySet())
							{
								// For pub:abc the split gives pub and abc, and abc is reported. A
								// bare pub: splits to a single part and is skipped. The flag is
								// true only for the Payments module type.
								if(key.startsWith(PUB_PREFIX))
								{
									String[] keyParts = key.split(":");
									if(keyParts.length > 1)
									{
										mServicesListener.specificPublicationRequiresLogin(keyParts[1], (mModule.mType.equalsIgnoreCase(SERVICE_SUBSCRIPTION) ? true : false));
									}
								}
							}
						}
					}
					
					// Here the module list was non-empty but none of the modules had unlocks, so
					// no service was created and ready is reported directly.
					if(noModuleUnlocks)
					{
						if(mServicesListener != null)
						{
							mServicesListener.ready();
						}
					}
				}
				else
				{
					if(mServicesListener != null)
					{
						mServicesListener.ready();
					}
				}
			}
			else
			{
				// A null config leaves any earlier mSubscriptionsConfig in place and reports
				// ready.
				if(mServicesListener != null)
				{
					mServicesListener.ready();
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * A new SollaRioCustom service replaces any earlier one under the same key.
	 */
	protected void createSollaRioCustomService(AppConfig_SubscriptionModule mModule) {
		// The listener is set before loadUserCredentials so that the load result reaches the
		// counter; the same order appears in the other creators.
		try{
			SollaRioCustomService page = new SollaRioCustomService(mContext, mModule);
			page.mExternalListener = mLoginListener;
			mServices.put(SERVICE_PAGESUITECUSTOM, page);
			page.loadUserCredentials();
		}catch(Exception ex){ex.printStackTrace();}
	}

	protected void createMergedFinnsService(AppConfig_SubscriptionModule mModule) {
	}

	/**
	 * Reuses an existing SollaRio service, so a second SollaRio module only reloads credentials
	 * and does not install a new listener.
	 */
	protected void createSollaRioService(AppConfig_SubscriptionModule mModule) {
		try{
			// Within this class only this method stores a value under SERVICE_SOLLARIO, so the
			// cast holds.
			SollaRioService page = (SollaRioService)mServices.get(SERVICE_SOLLARIO);
			if(page == null)
			{
				page = new SollaRioService(mContext, mModule);
				page.mExternalListener = mLoginListener;
				mServices.put(SERVICE_SOLLARIO, page);
			}
			// Runs for new and reused services alike. A reused service reports to whatever
			// mExternalListener it holds at that moment.
			page.loadUserCredentials();
		}catch(Exception ex){ex.printStackTrace();}
	}

	protected void createSubscriptionService(AppConfig_SubscriptionModule mModule) {
		try{
			// Each call builds a new GoogleService that replaces any earlier one under the
			// Payments key.
			GoogleService google = new GoogleService(mContext, mModule, mPaymentsHelper);
			google.mExternalListener = mLoginListener;
			mServices.put(SERVICE_SUBSCRIPTION, google);
			google.loadUserCredentials();
		}catch(Exception ex){ex.printStackTrace();}
	}

	public void createACSService(AppConfig_SubscriptionModule mModule) {
		try{
			// The service is stored before its listener is set, and loadUserCredentials runs last,
			// so the load result finds the forwarding listener in place.
			ACS_Service mACSService = new ACS_Service(mContext, mModule);
			mServices.put(SERVICE_ACS, mACSService);
			
			mACSService.mExternalListener = new Listener_SubscriptionLogin() {
				
				@Override
				public void successful() {
					if(mLoginListener != null)
					{
						mLoginListener.successful();
					}
				}
				
				@Override
				public void failed(LOGIN_FAILURE mFailure, String mValidationError) {
					if(mLoginListener != null)
					{
						mLoginListener.failed(mFailure, mValidationError);
					}
				}
			};
			
			mACSService.loadUserCredentials();
			
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public void createMG2Service(AppConfig_SubscriptionModule mModule) {
		try{
			MG2_Service mMG2Service = new MG2_Service(mContext, mModule);
			mServices.put(SERVICE_MG2, mMG2Service);
			
			mMG2Service.mExternalListener = new Listener_SubscriptionLogin() {
				
				@Override
				public void successful() {
					if(mLoginListener != null)
					{
						mLoginListener.successful();
					}
				}
				
				@Override
				public void failed(LOGIN_FAILURE mFailure, String mValidationError) {
					if(mLoginListener != null)
					{
						mLoginListener.failed(mFailure, mValidationError);
					}
				}
			};
			
			mMG2Service.loadUserCredentials();
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public void createIFJService(AppConfig_SubscriptionModule mModule) {
		try{
			// Unlike most services, this one also receives the services listener directly.
			IFJService mIFJService = new IFJService(mContext, mModule, mServicesListener);
			mServices.put(SERVICE_IFJ, mIFJService);
			
			mIFJService.mExternalListener = mLoginListener;
			
			mIFJService.loadUserCredentials();
			
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public void createPianoOauthService(AppConfig_SubscriptionModule mModule) {
		try{
			// The forwarding listener below marks this service as logged in on success before
			// counting it, which the other wrappers do not do.
			PianoService page = new PianoService(mContext, mModule, mServicesListener);
			mServices.put(SERVICE_PIANO, page);
			
			page.mExternalListener = new Listener_SubscriptionLogin() {
				
				@Override
				public void successful() {
					try{
						// Looked up at callback time rather than captured. If nothing is stored
						// under the key, the resulting exception is caught and the counter is not
						// told.
						SubscriptionService piano = mServices.get(SERVICE_PIANO);
						
						piano.isLoggedIn = true;
						
						if(mLoginListener != null)
						{
							mLoginListener.successful();
						}
					}catch(Exception ex){ex.printStackTrace();}
				}
				
				@Override
				public void failed(LOGIN_FAILURE mFailure, String mValidationError) {
					try{
						if(mLoginListener != null)
						{
							mLoginListener.failed(mFailure, mValidationError);
						}
					}catch(Exception ex){ex.printStackTrace();}
				}
			};
			
			page.loadUserCredentials();
		}catch(Exception ex){ex.printStackTrace();}
	}

	public void createAmemberProService(AppConfig_SubscriptionModule mModule) {
		try{
			AmemberProService amember = new AmemberProService(mContext, mModule, mServicesListener);
			mServices.put(SERVICE_AMEMBER, amember);
			
			amember.mExternalListener = mLoginListener;
			
			amember.loadUserCredentials();
			
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public void createPianoSdkService(AppConfig_SubscriptionModule mModule) {
		try{
			PianoSdkService pianoSdk = new PianoSdkService(mContext, mModule, mServicesListener);
			pianoSdk.mExternalListener = mLoginListener;
			mServices.put(SERVICE_PIANOSDK, pianoSdk);
			pianoSdk.loadUserCredentials();
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Logs in with one named service and reports straight to the caller's listener. For an unknown
	 * key the exception is only printed, and the caller's listener is never called.
	 */
	public void login(String mService, String mUserName, String mPassword,
					  Listener_SubscriptionLogin mLoginListener, String...extraParams) {
		try{
			SubscriptionService service = mServices.get(mService);
			if(service != null)
			{
				service.login(mUserName, mPassword, mLoginListener, extraParams);
			}
			else
			{
				throw new Exception("Attempting to use Service that has not been created: " + mService);
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Tries every service in turn until one settles the outcome. The services are copied into a
	 * fresh stack and attemptLogin pops them one at a time. Example: with services A and B added
	 * in that order, B is tried first; if B fails with FAILED_BAD_USERPASS, A is tried; if A fails
	 * the same way, the stack is empty and the caller gets FAILED_BAD_USERPASS.
	 */
	public void login(String mUserName, String mPassword,
					  Listener_SubscriptionLogin mLoginListener, String... extraParams)
	{
		try{
			mLoginAttempt = new LoginAttempt();
			mLoginAttempt.mUserName = mUserName;
			mLoginAttempt.mPassword = mPassword;
			mLoginAttempt.mListener = mLoginListener;
			mLoginAttempt.extraParams = extraParams;
			mLoginAttempt.mAttemptListener = new Listener_SubscriptionLogin() {
				
				@Override
				public void successful() {
					try{
						mLoginAttempt.mListener.successful();
					}catch(Exception ex){ex.printStackTrace();}
				}
				
				@Override
				public void failed(LOGIN_FAILURE mFailure, String mValidationError) {
					try{
						// No subscription and limit exceeded end the search with an empty message,
						// and custom failures pass the service's message through. Any other
						// failure, including a null reason, goes on to the next service.
						if(mFailure == LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION)
						{
							mLoginAttempt.mListener.failed(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, "");
						}
						else if(mFailure == LOGIN_FAILURE.FAILED_LIMIT_EXCEEDED)
						{
							mLoginAttempt.mListener.failed(mFailure, "");
						}
						else if(mFailure == LOGIN_FAILURE.FAILED_CUSTOM)
						{
							mLoginAttempt.mListener.failed(mFailure, mValidationError);
						}
						else 
						{
							attemptLogin();
						}
					}catch(Exception ex){ex.printStackTrace();}
				}
			};
			
			// Attempts run in reverse of HashMap iteration order, because the stack pops the last
			// service added first.
			mServiceStack = new Stack<SubscriptionService>();
			for(Entry<String, SubscriptionService> serviceEntry : mServices.entrySet())
			{
				mServiceStack.add(serviceEntry.getValue());
			}
			
			attemptLogin();
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	protected void attemptLogin()
	{
		try{
			// With no services left, or none created at all, the caller gets FAILED_BAD_USERPASS
			// with an empty message.
			if(mServiceStack.size() > 0)
			{
				SubscriptionService service = mServiceStack.pop();
				service.login(mLoginAttempt.mUserName, mLoginAttempt.mPassword, mLoginAttempt.mAttemptListener, mLoginAttempt.extraParams);
			}
			else{
				mLoginAttempt.mListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, "");
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Asks every logged-in service that is not already verifying to verify again, with lsner as
	 * its listener. Each logged-out service calls lsner.failed(null, null) at once. With one
	 * service logged in and one not, lsner therefore hears a failure and also the verification
	 * result.
	 */
	public void verifyLogin(Listener_SubscriptionLogin lsner, String... extraParams) {
		try{
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				if(service.isLoggedIn)
				{
					if(!service.isVerifyingLogin)
					{
						// Replaces the service's listener, so neither the startup counter nor an
						// earlier verifier receives this service's callbacks any more.
						service.mExternalListener = lsner;
						service.verifyLogin(extraParams);
					}
				}
				else
				{
					if(lsner != null)
					{
						lsner.failed(null, null);
					}
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Sends a one-element array holding null, so services receive extraParams of length one rather
	 * than an empty array.
	 */
	public void verifyLogin(Listener_SubscriptionLogin lsner)
	{
		try{
			String[] params = new String[1];
			params[0] = null;
			verifyLogin(lsner, params);
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Logs out only the first logged-in service that hasLogin finds; any other logged-in services
	 * stay logged in.
	 */
	public void logout() {
		try{
			String srv = hasLogin();
			if(srv != SubscriptionsHelper.SERVICE_NONE)
			{
				logout(srv);
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public void logout(String mService)
	{
		try{
			// An unknown key does nothing, because the map lookup returns null.
			if(mService != SubscriptionsHelper.SERVICE_NONE)
			{
				SubscriptionService service = mServices.get(mService);
				if(service != null)
				{
					service.logout();
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Walks the services from the same shared stack as login, but only FAILED_NA moves on to the
	 * next service. Any other failure goes to the caller with the service's message, and running
	 * out of services reports FAILED_BAD_USERPASS.
	 */
	public void registerUser(HashMap<String, String> mRegisterData, Listener_SubscriptionRegister mRegisterListener,
							 String... mExtraParams) {
		try{
			mRegisterAttempt = new RegisterAttempt();
			mRegisterAttempt.mRegisterData = mRegisterData;
			mRegisterAttempt.mExtraParams = mExtraParams;
			mRegisterAttempt.mListener = mRegisterListener;
			mRegisterAttempt.mAttemptListener = new Listener_SubscriptionRegister() {
				
				@Override
				public void successful() {
					if(mRegisterAttempt != null)
					{
						mRegisterAttempt.mListener.successful();
					}
				}
				
				@Override
				public void failed(REGISTER_FAILURE mFailure, String mMessage) {
					try{
						if(mFailure == REGISTER_FAILURE.FAILED_NA)
						{
							attemptRegister();
						}
						else
						{
							mRegisterAttempt.mListener.failed(mFailure, mMessage);
						}
					}catch(Exception ex){ex.printStackTrace();}
				}
			};
			
			// mServiceStack is shared with login, so a registration should not start while a login
			// walk is still in progress.
			mServiceStack = new Stack<SubscriptionService>();
			for(Entry<String, SubscriptionService> serviceEntry : mServices.entrySet())
			{
				mServiceStack.add(serviceEntry.getValue());
			}
			
			attemptRegister();
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	protected void attemptRegister()
	{
		try{	
			if(mServiceStack.size() > 0)
			{
				SubscriptionService service = mServiceStack.pop();
				service.registerUser(mRegisterAttempt.mRegisterData, mRegisterAttempt.mAttemptListener, mRegisterAttempt.mExtraParams);
			}
			else{
				mRegisterAttempt.mListener.failed(REGISTER_FAILURE.FAILED_BAD_USERPASS, "");
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Passes the receipt to every created service, whatever its type.
	 */
	public void handlePaymentReceipt(PS_PurchaseReceipt mPurchaseReceipt) {
		try{
			SubscriptionService google = null;
			for(Map.Entry<String, SubscriptionService> serviceEntry : mServices.entrySet())
			{
				google = serviceEntry.getValue();
				if(google != null)
				{
					google.handlePaymentReceipt(mPurchaseReceipt);
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Returns the key of the first logged-in service in HashMap order, or SERVICE_NONE. With
	 * several services logged in, which key comes back is not fixed.
	 */
	public String hasLogin()
	{
		try{
			for(Entry<String, SubscriptionService> serviceEntry : mServices.entrySet())
			{
				if(serviceEntry.getValue().isLoggedIn)
				{
					return serviceEntry.getKey();
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return SubscriptionsHelper.SERVICE_NONE;
	}
	
	/**
	 * Returns null, not an empty list, when no services exist; otherwise it returns a possibly
	 * empty list of logged-in keys.
	 */
	public ArrayList<String> hasLogins()
	{
		try{
			if(mServices != null && mServices.size() > 0){
				ArrayList<String> loggedInServices = new ArrayList<String>();
				for(Map.Entry<String, SubscriptionService> serviceEntry : mServices.entrySet())
				{
					SubscriptionService subscriptionService = serviceEntry.getValue();
					if(subscriptionService.isLoggedIn)
					{
						loggedInServices.add(serviceEntry.getKey());
					}
				}
				return loggedInServices;
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return null;		
	}

	public  String canComment(String mService) {
		try{
			SubscriptionService service = mServices.get(mService);
			// An unknown key leaves service null; the resulting exception is caught and
			// COMMENT_AUTH_NONE is returned.
			if(service.hasCommentsToken)
			{
				return SubscriptionsHelper.COMMENT_AUTH_COOKIE;
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return SubscriptionsHelper.COMMENT_AUTH_NONE;
	}

	/**
	 * No services means open access. Otherwise any service that unlocks reader or edition grants
	 * it, and an exception also falls back to true.
	 */
	public boolean canAccessReader() {
		try{
			if(mServices == null || mServices.size() <= 0)
			{
				return true;
			}
			
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				if(service.hasUnlocks(SubscriptionsHelper.UNLOCKS_READER) || service.hasUnlocks(SubscriptionsHelper.UNLOCKS_READER2))
				{
					return true;
				}
			}
			
			return false;
		}catch(Exception ex){ex.printStackTrace();}
		
		return true;
	}
	
	/**
	 * The first SollaRio or Amember service whose authorisation has not expired decides the
	 * result, even if it answers false. Google access is delegated to mPaymentsHelper. No services
	 * means open access.
	 */
	public boolean canAccessEdition(String mEditionID) {
		try{
			if(mServices == null || mServices.size() <= 0)
			{
				return true;
		    }
		
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				// A false from mPaymentsHelper does not decide the result; the loop goes on to
				// later services.
				if(service instanceof GoogleService)
				{
					if(mPaymentsHelper.isAccessAllowed(mEditionID))
					{
						return true;
					}
				}
				else if(service instanceof SollaRioService)
				{				
					if(!((SollaRioService) service).hasAuthorisationExpired())
					{
						return ((SollaRioService)service).canAccess(mEditionID, false);
					}
				}
				else if(service instanceof AmemberProService)
				{
					if(!((AmemberProService) service).hasAuthorisationExpired())
					{
						return ((AmemberProService)service).canAccess(mEditionID, false);
					}
				}
				else if(service instanceof OauthService || service instanceof PianoSdkService)
				{
					// These services grant any edition while logged in and not expired; otherwise
					// the loop goes on.
					if(service.isLoggedIn)
					{
						if(!service.hasAuthorisationExpired())
						{
							return true;
						}
					}
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		// Reached when no service decided, or after an exception, and access is refused.
		return false;
	}
	
	/**
	 * Only logged-in services are consulted. Unlike canAccessEdition, a refusal does not end the
	 * loop: the first service that grants access wins. Example: for pub abc, a GoogleService with
	 * reader subscriptions grants access if it unlocks pub:abc or reader.
	 */
	public boolean canAccessPublication(String pub)
	{
		try{
			if(mServices == null || mServices.size() <= 0)
			{
				return true;
			}
		
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				if(service.isLoggedIn)
				{
					if(service instanceof GoogleService)
                	{
                		GoogleService google = (GoogleService)service;
                		if(google.hasReaderSubscriptions)
                		{
                			if(google.hasUnlocks(SubscriptionsHelper.PUB_PREFIX + pub) || google.hasUnlocks(SubscriptionsHelper.UNLOCKS_READER))
                        	{
                        		return true;
                        	}
                		}
                	}
                	else if(service instanceof SollaRioService)
                	{
                		if(((SollaRioService) service).canAccess(pub, true))
                		{
                			return true;
                		}
                	}
                	else if(service instanceof AmemberProService)
                	{
                		if(((AmemberProService) service).canAccess(pub, true))
                		{
                			return true;
                		}
                	}
					else if(service instanceof Merged_Finns_Service)
					{
						if(((Merged_Finns_Service) service).canAccess(pub, true))
						{
							return true;
						}
					}
                	else if(service instanceof PianoSdkService)
                	{
                		if(!service.hasAuthorisationExpired())
                		{
                			return true;
                		}
                	}
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return false;
	}

	
	/**
	 * Unlike the reader check, having no services gives false here.
	 */
	public boolean canAccessArticles() {
		try{
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				if(service.hasUnlocks(SubscriptionsHelper.UNLOCKS_ARTICLE))
				{
					return true;
				}
			}
		}catch(Exception ex){ex.printStackTrace();}

		return false;
	}
	
	public boolean canAccessApp() {
		try{
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				if(service.hasUnlocks(SubscriptionsHelper.UNLOCKS_APP))
				{
					return true;
				}
			}
		}catch(Exception ex){ex.printStackTrace();}

		return false;
	}
	
	/**
	 * Needs both the comments unlock and a comments token on the same service.
	 */
	public boolean canAccessComments() {
		try{
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				if(service.hasUnlocks(SubscriptionsHelper.UNLOCKS_COMMENTS))
				{
					if(service.hasCommentsToken)
					{
						return true;
					}
				}
			}
		}catch(Exception ex){ex.printStackTrace();}

		return false;
	}

	/**
	 * Works the other way round from the other checks: an item is open unless some service lists
	 * it among its locks. No services, or an exception, gives true.
	 */
	public boolean canAccessItem(String mItem) {
		try{
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				if(service.hasLocks(mItem))
				{
					return false;
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return true;
	}

	/**
	 * Only the first logged-in service in iteration order is checked; with none logged in the
	 * answer is false.
	 */
	public boolean hasAccessExpired() {
		try{
			if(mServices != null && mServices.size() > 0)
			{
				Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
				while(serviceIterator.hasNext())
				{
					SubscriptionService service = serviceIterator.next().getValue();
					if(service.isLoggedIn)
					{
						return service.hasAuthorisationExpired();
					}
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return false;
	}

	/**
	 * Every service is asked, and each gets the same listener.
	 */
	public void checkSinglePurchaseOption(Activity mActivity,
			String mPurchaseOption, Listener_PaymentResponse mListener) {
		try{
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				service.checkSinglePurchaseOption(mActivity, mPurchaseOption, mListener);
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	public boolean isVerifyingLogin() {
		try{
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				if(service.isVerifyingLogin)
				{
					return true;
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return false;
	}

	/**
	 * An unknown key does nothing, and mListener then hears nothing.
	 */
	public void resetUserPassword(String mService, String mUserID, Listener_SubscriptionLogin mListener) {
		try{
			if(mServices != null && mServices.size() > 0)
			{
				if(mServices.containsKey(mService))
				{
					SubscriptionService service = mServices.get(mService);
					if(service != null)
					{
						service.resetUserPassword(mUserID, mListener);
					}
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Sends the reset request to every service, each with the same listener.
	 */
	public void resetUserPassword(String mUserID, Listener_SubscriptionLogin mListener) {
		try{
			Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
			while(serviceIterator.hasNext())
			{
				SubscriptionService service = serviceIterator.next().getValue();
				service.resetUserPassword(mUserID, mListener);
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Returns null when the key is unknown or the lookup fails.
	 */
	public SubscriptionUser getUserForService(String mService) {
		try{
			if(mServices != null && mServices.containsKey(mService))
			{
				SubscriptionService service = mServices.get(mService);
				if(service != null)
				{
					return service.getUser();
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return null;
	}
	

	/**
	 * Returns null when no service is stored under the key.
	 */
	public ArrayList<String> getCustomCookies(String mService)
	{
		try{
			SubscriptionService service = mServices.get(mService);
			if(service != null)
			{
				return service.getCustomCookies();
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return null;
	}

	/**
	 * Called once startup is ready. Afterwards, callbacks a service sends through
	 * mExternalListener go nowhere until verifyLogin gives that service a new listener.
	 */
	protected void removeListenerFromService()
	{
		try{
			if(mServices != null && mServices.size() > 0)
			{
				Iterator<Entry<String, SubscriptionService>> serviceIterator = mServices.entrySet().iterator();
				while(serviceIterator.hasNext())
				{
					SubscriptionService service = serviceIterator.next().getValue();
					service.mExternalListener = null;
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public static enum LOGIN_STATUS
	{
		VERIFIED, NOT_LOGGED_IN, ACCESS_EXPIRED
	}
}

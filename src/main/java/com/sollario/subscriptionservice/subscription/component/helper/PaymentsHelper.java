/*
 * Sets up in-app billing through a PS_SubscriptionManager, keeps the skus the user has bought in
 * the "recordedpayments" string set of the private "currentUser" preferences, and answers whether
 * an edition or plan may be opened. The vendor follows isGoogle: initializePayments builds the
 * manager, its billing-ready callback starts initializePaymentItemVerification, and a verified
 * result runs checkPaymentRecords, which merges store purchases into the record through
 * sortPaymentRecords before calling paymentsReady. Each purchase method stores a wrapper listener
 * in mPurchaseListeners, adds the bought sku to the record on success and then drops the entry.
 * The edition checks read mProductsUnlock, which is not assigned here, so it must be set before
 * they give anything but their defaults. setupAccountId fills accountId from Amazon user data or
 * from the Google licence check.
 */
package com.sollario.subscriptionservice.subscription.component.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.google.android.vending.licensing.util.Base64;
import com.sollario.feedapp.payments.GoogleApiKey;
import com.sollario.googlelicensing.SimpleChecker;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments.Infinity_LoginManager;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentsHelper{

	/**
	 * Stands for "no real account": getAccountId returns null for it, compared without case, and
	 * getUncodedAcountId falls back to it when nothing is stored.
	 */
	public final static String DEFAULT_USER = "GOOGLE_PLAY_DEFAULT_USER";
	public final static String UNIVERSAL_SUB = "00000000-0000-0000-0000-000000000000";
	public final static String COMPLETEPRODUCTSLIST = "googlecompleteproductslist";

	public PS_SubscriptionManager mSubscriptionManager;
	/**
	 * Maps each wrapper purchase listener to {sku, second value, caller's listener}. The wrapper
	 * finds its own entry with `this` and removes it when the purchase ends, so several purchases
	 * can be pending at once without mixing results.
	 */
	public HashMap<Object, Object[]> mPurchaseListeners;

	/**
	 * Starts true, set true again when billing reports ready and false when the vendor reports
	 * billing unsupported.
	 */
	public boolean mBillingSupported = true;

	/**
	 * Static, so every instance shares it, and each constructor call overwrites it; it picks
	 * vendor 0 in initializePayments and the licence check in setupAccountId.
	 */
	public static boolean isGoogle = false;

	protected String PACKAGE_NAME;

	protected Context mApplication;

	/**
	 * Filled by setupAccountId callbacks, or reloaded from preferences by getUncodedAcountId when
	 * empty or equal to DEFAULT_USER.
	 */
	public String accountId;
	
	public String mBillingNotSupported;
	public String mBillingNotSupportedForGoogle;
	public String mSelectPrimaryGoogleAccount;
	
	public AppConfig_ProductsUnlock mProductsUnlock;

	private SimpleChecker mSimpleChecker;

	/**
	 * Copied into the login manager's infinityURL once billing is ready, so it must be set before
	 * that callback fires to take effect.
	 */
	public String purchasesURL;

	public PaymentsHelper(Context context){
		// Any failure here is only printed, which can leave the message strings null and isGoogle
		// at its previous value.
		try{
			mApplication = context;
			mPurchaseListeners = new HashMap<Object, Object[]>();
			mBillingNotSupported = mApplication.getString(R.string.str_failed_to_initialize);
			mBillingNotSupportedForGoogle = mApplication.getString(R.string.str_failed_to_initialize_google);
			mSelectPrimaryGoogleAccount = mApplication.getString(R.string.play_services_selectPrimary);
			
			isGoogle = DeviceUtils.isGoogle();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PS_SubscriptionManager initializePayments(final Context context, final Listeners.PaymentsListener listener){
		try{
			// vendor 0 when google play is available on the device, otherwise 1
			int managerType = 1;
			if(isGoogle){
				managerType = 0;
			}

			 // The old manager is destroyed before a new one replaces it, so calling this method
			 // again does not leave two managers bound.
			 if(mSubscriptionManager != null){
				 mSubscriptionManager.destroy();
			 }

			// The skip-legacy flag comes from the ps_skip_legacy boolean resource; both callbacks
			// below arrive later, after this method has returned.
			initilizeSubscriptionManager(context, managerType, mApplication.getResources().getBoolean(R.bool.ps_skip_legacy), new PS_Misc.BillingReadyListener(){
				@Override
				public void onBillingReady(String key) {
					try{
						// The cast below holds because initilizeSubscriptionManager passes
						// Infinity_LoginManager.class as the login manager type.
						mBillingSupported = true;

						((Infinity_LoginManager)mSubscriptionManager.getLoginManager()).infinityURL  = purchasesURL;

						// With a null listener, verification is never started, so
						// checkPaymentRecords does not run and the record is not updated.
						if(listener != null){
							initializePaymentItemVerification(listener);
						}
					}catch (Exception e) {
						// Any failure while wiring the login manager or starting verification
						// still reports payments as ready.
						listener.paymentsReady();
						e.printStackTrace();
					}
				}

				@Override
				public void onBillingNotSupported(int payment_type) {
					try {
						mBillingSupported = false;
						
						String billingNotSupportedText = mBillingNotSupported;
						// Type 0 is the Google vendor, so for example managerType 0 shows the
						// general message followed by the Google-specific one.
						if(payment_type == 0){
							billingNotSupportedText += mBillingNotSupportedForGoogle;
						}

						Toast.makeText(context, billingNotSupportedText, Toast.LENGTH_LONG).show();

						if(listener != null){
							listener.paymentsFailed();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The manager is returned before either billing callback has run, so callers cannot assume
		// it is ready yet.
		return mSubscriptionManager;
	}

	protected void initilizeSubscriptionManager(Context context, final int vendor, final boolean isSkipLegacy, PS_Misc.BillingReadyListener billingListener){
		try{
			PACKAGE_NAME = mApplication.getPackageName();
			// mItemRevokedListener is a field initializer, so it already exists when the
			// constructor body ends and this runs; the public key comes from the overridable
			// getPublicKey.
			mSubscriptionManager = new PS_SubscriptionManager(context, vendor, PACKAGE_NAME, isSkipLegacy, Infinity_LoginManager.class, billingListener, getPublicKey(), mItemRevokedListener);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initializePaymentItemVerification(final Listeners.PaymentsListener listener){
		try{
			// Verification success leads to checkPaymentRecords and failure to paymentsFailed;
			// with no manager, neither listener method is called.
			if(mSubscriptionManager != null){
				mSubscriptionManager.initialize(new PS_Misc.SubscriptionsVerifiedListener() {
					@Override
					public void onSubscriptionsVerified() {
						checkPaymentRecords(listener);
					}

					@Override
					public void onSubcriptionsFailed(int code) {
						if(listener != null){
							listener.paymentsFailed();
						}
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the skus of the user's purchases known to the billing manager to the recorded payments,
	 * then reports that payments are ready.
	 * 
	 * @param listener
	 */
	@SuppressWarnings("unchecked")
	protected void checkPaymentRecords(final Listeners.PaymentsListener listener){
		try{ 
			// Any billing manager that is not the Amazon one is cast to the Google manager in the
			// else branch.
			if(mSubscriptionManager.getBillingManager() instanceof PS_AmazonBillingManager){
				PS_AmazonBillingManager amazonManager = (PS_AmazonBillingManager)mSubscriptionManager.getBillingManager();

				// Skus from the app and reader lists are merged without removing duplicates; this
				// list is what Amazon is asked about.
				ArrayList<String> productSkus = new ArrayList<String>();
				
				// add all app and reader product skus
				if(mProductsUnlock != null){
					if(mProductsUnlock.mApp != null){
						for(ProductUnlock products: mProductsUnlock.mApp){
							productSkus.add(products.productSku);
						}
					}
					
					if(mProductsUnlock.mReader != null){
						for(ProductUnlock products: mProductsUnlock.mReader){
							productSkus.add(products.productSku);
						}
					}
				}
				
				// The Amazon lookup is asynchronous, so paymentsReady is called from its callback
				// after sorting; with no configured skus it is called at once.
				if(productSkus.size() > 0){
					amazonManager.getSkuProductList(productSkus, new PS_AmazonBillingManager.ProductsGetter() {
						@Override
						public void getProducts(Map<String, Product> purchasedProducts) {
							try{
								// The map's keys are ignored and each Product's own sku is
								// recorded; an empty or null result still reports ready.
								if(purchasedProducts != null && purchasedProducts.size() > 0){
									List<String> purchasedProduct = new ArrayList<String>();
									for(Product product: purchasedProducts.values()){
										purchasedProduct.add(product.getSku());	
									}
									sortPaymentRecords(purchasedProduct);
								}
								
								if(listener != null){
									listener.paymentsReady();
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					if(listener != null){
						listener.paymentsReady();
					}
				}
			}else{
				PS_GoogleBillingManager googleManager = (PS_GoogleBillingManager)mSubscriptionManager.getBillingManager();

				// The keys of the Google purchase map are taken as the purchased skus.
				HashMap<String, ?> purchasedMap = googleManager.getGooglePurchaseHelper().getPurchases();
				
				if(purchasedMap != null){
					List<String> purchasedSkuList = new ArrayList<String>(purchasedMap.keySet());
					sortPaymentRecords(purchasedSkuList);
				}
				
				if(listener != null){
					listener.paymentsReady();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds any of the given skus that are not yet in the recorded payments to them.
	 * @param purchasedProductsSkuList
	 */
	protected void sortPaymentRecords(List<String> purchasedProductsSkuList){
		try{
			if(purchasedProductsSkuList != null && purchasedProductsSkuList.size() > 0){
				// The same "currentUser" preferences file holds both the saved user and the
				// recorded payments set.
				SharedPreferences settings = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
				Set<String> completePurchases = settings.getStringSet("recordedpayments", null);

				/* Payments that have already been recorded. */
				List<String> verifiedPurchases = new ArrayList<String>();
				if(completePurchases != null){
					verifiedPurchases.addAll(completePurchases);
				}
				
				List<String> notVerifiedPurchases = new ArrayList<String>();

				/* Collect the skus that are not recorded yet */
				boolean isInArray = false;
				// Matching ignores case, so recorded {"ABC"} and purchased ["abc", "def"] add only
				// "def", storing {"ABC", "def"}.
				for(String sku: purchasedProductsSkuList){
					isInArray = false;
					for(String verifiedPurchase: verifiedPurchases){
						if(verifiedPurchase.equalsIgnoreCase(sku)){
							isInArray = true;
						}
					}
					
					if(!isInArray){
						notVerifiedPurchases.add(sku);
					}
				}
				
				/* Store the newly found skus along with the recorded ones */
				if(notVerifiedPurchases.size() > 0){
					verifiedPurchases.addAll(notVerifiedPurchases);

					// A fresh HashSet is written, which also drops exact duplicates; skus that
					// differ only in case inside the purchased list both survive.
					Set<String> hs = new HashSet<String>(verifiedPurchases);
					SharedPreferences.Editor editor = settings.edit();
					// Remove and put go through the same editor, so the commit writes only the new
					// set under the key.
					editor.remove("recordedpayments");
					editor.putStringSet("recordedpayments", hs);
					// commit writes synchronously, so the record is on disk before paymentsReady
					// is called.
					editor.commit();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Subclasses can override this to give the manager another key; setupAccountId reads
	 * GoogleApiKey.API_KEY directly, so an override does not reach the licence check.
	 */
	protected String getPublicKey() {
		return GoogleApiKey.API_KEY;
	}

	
	/**
	 * Looks up the user's account id from amazon or from the google licence check.
	 * @param context
	 * @param accountListener
	 */
	public void setupAccountId(final Context context, final Listeners.AccountListener accountListener){
		try{
			if(!isGoogle){
				// The listener must be registered before getUserData below, since the answer
				// arrives through onUserDataResponse.
				PurchasingService.registerListener(context, new PurchasingListener(){
	
					@Override
					public void onUserDataResponse(UserDataResponse response) {
						try {
							// Only a successful response sets accountId and notifies; any other
							// status never calls accountListener.
							if(response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL)
							{
								accountId = response.getUserData().getUserId();
	
								accountListener.accountIdFound();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
	
					}
	
					@Override
					public void onProductDataResponse(ProductDataResponse productDataResponse) {}
	
					@Override
					public void onPurchaseResponse(PurchaseResponse purchaseResponse) {}
	
					@Override
					public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {} 
	
				});
				PurchasingService.getUserData();
			}else{
				// All three licence outcomes are handled alike: keep a non-empty identifier,
				// release the checker, then notify, so the caller hears back even on failure, with
				// accountId possibly unchanged.
				mSimpleChecker = new SimpleChecker(context, GoogleApiKey.API_KEY);
				
				mSimpleChecker.doCheck(new com.sollario.googlelicensing.Listeners.LicenceListener() {
					@Override
					public void success(int responseCode, String accountIdentifier) {
						if(!TextUtils.isEmpty(accountIdentifier)){
							accountId = accountIdentifier;
						}
						
						mSimpleChecker.onDestroy();
						
						accountListener.accountIdFound();
					}

					@Override
					public void failed(int responseCode, String accountIdentifier) {
						if(!TextUtils.isEmpty(accountIdentifier)){
							accountId = accountIdentifier;
						}
						
						mSimpleChecker.onDestroy();
						
						accountListener.accountIdFound();
					}

					@Override
					public void developerError(int responseCode, String accountIdentifier) {
						if(!TextUtils.isEmpty(accountIdentifier)){
							accountId = accountIdentifier;
						}
						
						mSimpleChecker.onDestroy();
						
						accountListener.accountIdFound();
					}
				});
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	protected void saveUser(String currentUser){
		try{
			// Stores the user under the key that getUncodedAcountId reads back as its fallback.
			SharedPreferences settings = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("currentUser", currentUser);
			editor.commit();	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns the account id Base64 encoded without padding, or null when there is none or it is the default user.
	 * @return
	 */
	public String getAccountId(){
		try{
			if(!TextUtils.isEmpty(accountId) && !DEFAULT_USER.equalsIgnoreCase(accountId)){
				// The bytes use the platform default charset and the '=' padding is stripped; for
				// example "ab" encodes to "YWI=" and is returned as "YWI".
				String userId = Base64.encode(accountId.getBytes()).replace("=", "");
				return userId;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	public String getUncodedAcountId(){
		try{
			// The stored user replaces the field itself, and DEFAULT_USER is used when none was
			// ever saved.
			if(TextUtils.isEmpty(accountId) || DEFAULT_USER.equalsIgnoreCase(accountId)){
				SharedPreferences settings = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
				accountId = settings.getString("currentUser", DEFAULT_USER);
			}
			
			if(!TextUtils.isEmpty(accountId)){
				return accountId;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Reached when the stored value is empty or reading it threw.
		return DEFAULT_USER;
	}

	// single purchase, the result is delivered to the given listener
	public void doSinglePurchase(Activity activity, final String sku, final int editionViewType, final Listeners.Listener_PaymentResponse listener){
		try{
			// The wrapper's own identity is its key in mPurchaseListeners, so it can recover this
			// purchase's sku, edition type and caller listener.
			final PS_Misc.PurchaseListener purchaseListener = new PS_Misc.PurchaseListener() {
				@Override
				public void onPurchaseSuccess(final PS_PurchaseReceipt receipt) {
					try{
						// A missing entry means the purchase was already handled, and then nothing
						// is reported.
						Object[] data = mPurchaseListeners.get(this);
						if(data != null){
							String purchaseSku = (String)data[0];
							int editionType = (Integer)data[1];
							
							final Listeners.Listener_PaymentResponse listener = (Listeners.Listener_PaymentResponse)data[2];
							if(purchaseSku != null){	
								SharedPreferences settings = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
	
								Set<String> completePurchases = settings.getStringSet("recordedpayments", null);
								List<String> productSkuList = new ArrayList<String>();
								if(completePurchases != null){
									productSkuList.addAll(completePurchases);
								}
								// The bought sku is added with exact case, and the HashSet below
								// drops it if it was already recorded.
								productSkuList.add(purchaseSku);
	
								Set<String> hs = new HashSet<String>(productSkuList);
								SharedPreferences.Editor editor = settings.edit();
								editor.remove("recordedpayments");
								editor.putStringSet("recordedpayments", hs);
								editor.commit();
								
								if(listener != null){
									listener.onSuccess(purchaseSku, editionType, receipt);
								}
							}else{
								if(listener != null){
									listener.onFailure();
								}
							}
	
							// The entry is removed only after the caller's listener has run.
							mPurchaseListeners.remove(this);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPurchaseFail() {
					try{
						Object[] data = mPurchaseListeners.get(this);
						if(data != null){
							final Listeners.Listener_PaymentResponse listener = (Listeners.Listener_PaymentResponse)data[2];
							if(listener != null){
								listener.onFailure();
							}
						}
						mPurchaseListeners.remove(this);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}		
			};

			// The entry is stored before the request so the wrapper can find it whenever the
			// result comes back.
			Object[] data = new Object[] { sku, editionViewType, listener};
			mPurchaseListeners.put(purchaseListener, data);
			
			// The sku goes in the third argument with an empty second argument, the reverse of the
			// overload below.
			mSubscriptionManager.requestSinglePurchase(activity, "", sku, purchaseListener);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// single purchase, the result is delivered to the given listener
	public void doSinglePurchase(Activity activity, final String sku, final int id, boolean isConsumable, final Listeners.Listener_PaymentResponse listener){
		try{
			final PS_Misc.PurchaseListener purchaseListener = new PS_Misc.PurchaseListener() {
				@Override
				public void onPurchaseSuccess(final PS_PurchaseReceipt receipt) {
					try{
						Object[] data = mPurchaseListeners.get(this);
						if(data != null){
							String purchaseSku = (String)data[0];
							int editionType = (Integer)data[1];
							
							final Listeners.Listener_PaymentResponse listener = (Listeners.Listener_PaymentResponse)data[2];
							if(purchaseSku != null){	
								SharedPreferences settings = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);

								Set<String> completePurchases = settings.getStringSet("recordedpayments", null);
								List<String> productSkuList = new ArrayList<String>();
								if(completePurchases != null){
									productSkuList.addAll(completePurchases);
								}
								productSkuList.add(purchaseSku);

								Set<String> hs = new HashSet<String>(productSkuList);
								SharedPreferences.Editor editor = settings.edit();
								editor.remove("recordedpayments");
								editor.putStringSet("recordedpayments", hs);
								editor.commit();
								
								if(listener != null){
									listener.onSuccess(purchaseSku, editionType, receipt);
								}
							}else{
								if(listener != null){
									listener.onFailure();
								}
							}

							mPurchaseListeners.remove(this);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPurchaseFail() {
					try{
						Object[] data = mPurchaseListeners.get(this);
						if(data != null){
							final Listeners.Listener_PaymentResponse listener = (Listeners.Listener_PaymentResponse)data[2];
							if(listener != null){
								listener.onFailure();
							}
						}
						mPurchaseListeners.remove(this);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}		
			};

			// The id takes the edition slot, so it comes back to the caller as onSuccess's second
			// argument.
			Object[] data = new Object[] { sku, id, listener};
			mPurchaseListeners.put(purchaseListener, data);
			
			if(mSubscriptionManager != null){
				// Consumability is set for this sku before the purchase starts, so the manager
				// knows how to treat it when the purchase completes.
				mSubscriptionManager.checkIfConsumeable(isConsumable, sku);
				mSubscriptionManager.requestSinglePurchase(activity, sku, "", purchaseListener);
			}else{
				// With no manager, the caller fails at once and the stored entry is dropped so it
				// does not linger.
				listener.onFailure();
				mPurchaseListeners.remove(purchaseListener);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void doSubscriptionPurchase(Activity activity, final String planSku, String productSku, final PS_Misc.PurchaseListener purchaseListener){
		try{
			 PS_Misc.PurchaseListener subPurchaseListener = new PS_Misc.PurchaseListener() {
				@Override
				public void onPurchaseSuccess(final PS_PurchaseReceipt receipt) {
					try{
						Object[] data = mPurchaseListeners.get(this);
						if(data != null){
							// For subscriptions data[0] is the plan sku, so the plan sku, not the
							// product sku, is what gets added to the recorded payments.
							String purchaseSku = (String)data[0];
							
							final PS_Misc.PurchaseListener listener = (PS_Misc.PurchaseListener)data[2];
							if(purchaseSku != null){	
								SharedPreferences settings = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
	
								Set<String> completePurchases = settings.getStringSet("recordedpayments", null);
								List<String> productSkuList = new ArrayList<String>();
								if(completePurchases != null){
									productSkuList.addAll(completePurchases);
								}
								productSkuList.add(purchaseSku);
	
								Set<String> hs = new HashSet<String>(productSkuList);
								SharedPreferences.Editor editor = settings.edit();
								editor.remove("recordedpayments");
								editor.putStringSet("recordedpayments", hs);
								editor.commit();
								
								if(listener != null){
									listener.onPurchaseSuccess(receipt);
								}
							}else{
								if(listener != null){
									listener.onPurchaseFail();
								}
							}
	
							mPurchaseListeners.remove(this);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPurchaseFail() {
					try{
						Object[] data = mPurchaseListeners.get(this);
						if(data != null){
							final PS_Misc.PurchaseListener listener = (PS_Misc.PurchaseListener)data[2];
							if(listener != null){
								listener.onPurchaseFail();
							}
						}
						mPurchaseListeners.remove(this);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}		
			};

			// The caller's listener sits in slot 2 as for single purchases, and slot 1 holds the
			// product sku, which the callbacks never read.
			Object[] data = new Object[] { planSku, productSku, purchaseListener};
			mPurchaseListeners.put(subPurchaseListener, data);

			if(mSubscriptionManager != null){
				mSubscriptionManager.requestSubscriptionPurchase(activity, planSku, productSku, subPurchaseListener);
			}else{
				purchaseListener.onPurchaseFail();
				mPurchaseListeners.remove(subPurchaseListener);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public String getProductSku(String editionId){
		// Returns the first non-subscription sku listed for the edition; the blacklist is searched
		// only when that finds none, and "" means no match or no configuration.
		String productSku = "";
		try{
			if(mProductsUnlock != null){
				if(mProductsUnlock.mEditionProductList != null && mProductsUnlock.mEditionProductList.size() > 0){
					if(mProductsUnlock.mEditionProductList.containsKey(editionId)){
						ArrayList<ProductUnlock> products = mProductsUnlock.mEditionProductList.get(editionId);
						if(products != null && products.size() > 0){
							for(ProductUnlock item: products){
								if(!item.isSubscription){
									productSku = item.productSku;
									break;
								}
							}
						}
					}
				}

				// find any blacklist items
				if(TextUtils.isEmpty(productSku)){
					if(mProductsUnlock.mBlackListList != null && mProductsUnlock.mBlackListList.mEditionProductList != null 
							&& mProductsUnlock.mBlackListList.mEditionProductList.size() > 0){
						if(mProductsUnlock.mBlackListList.mEditionProductList.containsKey(editionId)){
							ArrayList<ProductUnlock> products = mProductsUnlock.mBlackListList.mEditionProductList.get(editionId);
							if(products != null && products.size() > 0){
								for(ProductUnlock item: products){
									if(!item.isSubscription){
										productSku = item.productSku;
										break;
									}
								}
							}
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return productSku;
	}

	/**
	 * Returns true when any of the products' skus matches a recorded payment exactly, with case;
	 * unlike sortPaymentRecords, {"abc"} recorded does not unlock a product "ABC". No recorded set
	 * means false.
	 */
	protected boolean allowSpecificAccess(ArrayList<ProductUnlock> products){
		boolean allowAccess = true;
		try{
			SharedPreferences settings = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
			Set<String> completePurchasesSet = settings.getStringSet("recordedpayments", null);
			
			if(completePurchasesSet != null){
				boolean hasPurchase = false;
				for(ProductUnlock product: products){
					for(String sku: completePurchasesSet){
						if(product.productSku.toString().equals((sku))){
							hasPurchase = true;
						}
					}
				}
				if(hasPurchase){
					return allowAccess;
				}
			}
			allowAccess = false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return allowAccess;
	}
	
	
	/**
	 * Locked only means the edition appears in the product list or the blacklist; purchases are
	 * not checked here.
	 */
	public boolean isItemLocked(String editionId){
		boolean editionNeedsProduct = false;
		
		try{ 
			if(mProductsUnlock != null){
				
				// check for products Id
				if(mProductsUnlock.mEditionProductList != null && mProductsUnlock.mEditionProductList.size() > 0){
					if(mProductsUnlock.mEditionProductList.containsKey(editionId)){
						editionNeedsProduct = true;
					}
				}
				
				// find any blacklist items
				if(mProductsUnlock.mBlackListList != null && mProductsUnlock.mBlackListList.mEditionProductList != null 
						&& mProductsUnlock.mBlackListList.mEditionProductList.size() > 0){
					if(mProductsUnlock.mBlackListList.mEditionProductList.containsKey(editionId)){
						editionNeedsProduct = true;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return editionNeedsProduct;
	}
	
	public boolean isAccessAllowed(String editionId){
		boolean allowAccess = false;
		try{ 
			if(mProductsUnlock != null){
				
				//check for free editionId's
				if(mProductsUnlock.mFreeEditions != null && mProductsUnlock.mFreeEditions.size() > 0){
					if(mProductsUnlock.mFreeEditions.contains(editionId)){
						return true;
					}
				}
				
				// check for products Id
				if(mProductsUnlock.mEditionProductList != null && mProductsUnlock.mEditionProductList.size() > 0){
					if(mProductsUnlock.mEditionProductList.containsKey(editionId)){
						allowAccess = allowSpecificAccess(mProductsUnlock.mEditionProductList.get(editionId));
					}
				}
				
				// find any blacklist items
				if(mProductsUnlock.mBlackListList != null && mProductsUnlock.mBlackListList.mEditionProductList != null 
						&& mProductsUnlock.mBlackListList.mEditionProductList.size() > 0){
					// When an edition is in both lists, the blacklist result replaces the
					// product-list result; an edition in neither list is denied.
					if(mProductsUnlock.mBlackListList.mEditionProductList.containsKey(editionId)){
						allowAccess = allowSpecificAccess(mProductsUnlock.mBlackListList.mEditionProductList.get(editionId));
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return allowAccess;
	}
	

	public boolean isAccessAllowed(String planSKu, String productSku){
		boolean isAccessAllowed = false;
		
		try{
			// A missing plan or product sku allows access without asking the manager; a null
			// manager denies it.
			if(planSKu == null || productSku == null){
				return true;
			}
			if(mSubscriptionManager != null){
				isAccessAllowed = mSubscriptionManager.requestPermission(planSKu, planSKu);
				if(isAccessAllowed){
					isAccessAllowed = true;
				}else{
					isAccessAllowed = false;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return isAccessAllowed;
	}

	/**
	 * Takes a revoked sku out of the recorded payments by exact match, so it no longer unlocks
	 * editions through allowSpecificAccess.
	 */
	private PS_Misc.ItemRevokedListener mItemRevokedListener = new PS_Misc.ItemRevokedListener(){
		@Override
		public void onItemRevoked(String sku) {
			SharedPreferences settings = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
			Set<String> completePurchasesSet = settings.getStringSet("recordedpayments", null);
			if(completePurchasesSet != null && completePurchasesSet.contains(sku)){
				completePurchasesSet.remove(sku);
				
				// A new set is written rather than the one returned by getStringSet, so the
				// preference holds a separate copy.
				Set<String> skuSet = new HashSet<String>(completePurchasesSet);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("recordedpayments");
				editor.putStringSet("recordedpayments", skuSet);
				editor.commit();
			}
		}
	};
}

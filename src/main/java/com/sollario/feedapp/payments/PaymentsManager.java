/*
 * Fronts in-app billing for the app and routes each request to either the Google Play or the
 * Amazon billing manager held by the shared PaymentsHelper. init must run first. It builds the
 * helper and, only once payments report ready, creates the ProductsHelper that product
 * verification, listing and restore depend on. A purchase picks the subscription flow or the
 * one-time flow from the store's product type. The query methods read the billing manager's cached
 * purchases and turn them into ids, receipts, JSON or expiry values. Failures are caught and
 * printed, and most of them are reported through the caller's listener.
 */
package com.sollario.feedapp.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class PaymentsManager
{
	/**
	 * Static, so every PaymentsManager instance shares the helper that init built last; every
	 * store branch reaches the billing manager through its mSubscriptionManager.
	 */
	private static PaymentsHelper mPaymentsHelper;
	
	/**
	 * Stays null until paymentsReady fires, so any call that uses it before then falls into its
	 * catch block or, in restorePurchases, does nothing.
	 */
	private ProductsHelper mProductsHelper;
	
	/**
	 * Reports complete only after the products helper exists, so a caller can start product
	 * verification from the complete callback.
	 */
	public void init(Context context, final Listeners.CompleteFailedListener listener)
	{
		try
		{
			mPaymentsHelper = new InAppPaymentsHelper(context);
			
			mPaymentsHelper.initializePayments(context, new com.sollario.subscriptionservice.subscription.component.Listeners.PaymentsListener()
			{
				@Override
				public void paymentsReady()
				{
					try
					{
						// Built on whichever billing manager the helper holds, so product queries
						// go to the same store as purchases.
						mProductsHelper = new ProductsHelper(mPaymentsHelper.mSubscriptionManager.getBillingManager());
						if(listener != null)
							listener.complete();
					}catch(Throwable t){t.printStackTrace();}
				}

				@Override
				public void paymentsFailed()
				{
					try
					{
						if(listener != null)
							listener.failed();
					}catch(Throwable t){t.printStackTrace();}
				}
			});
		}catch(Throwable t)
		{
			t.printStackTrace();
			listener.failed();
		}
	}
	
	/**
	 * Needs init to have completed; without a products helper the exception is caught and reported
	 * as failed.
	 */
	public void verifyInAppPurchases(ArrayList<String> productIds, final Listeners.CompleteFailedListener listener)
	{
		try
		{
			mProductsHelper.verifyProducts(productIds, listener);
		}catch(Throwable t)
		{
			t.printStackTrace();
			listener.failed();
		}
	}
	
	/**
	 * Rejects an empty id at once, then asks the active store whether the id is a subscription and
	 * hands off to the matching purchase flow.
	 */
	public void purchaseItem(final Activity activity, final String productID, final PS_Misc.PurchaseListener listener)
	{
		try
		{
			if(TextUtils.isEmpty(productID))
			{
				listener.onPurchaseFail();
				return;
			}
			
			// A single-element list, because the Amazon lookup takes a list of SKUs.
			ArrayList<String> possible = new ArrayList<String>(Collections.singleton(productID));
			
			//Need to check the product type
			PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
			if(billingManager instanceof PS_GoogleBillingManager)
			{
				// If the Google helper returns null details for the id, the purchase fails without
				// starting a flow.
				SkuDetails skuDetails = ((PS_GoogleBillingManager)billingManager).getGooglePurchaseHelper().getSkuDetails(productID);
				if(skuDetails != null)
				{
					// The Play Billing type string "subs" marks subscriptions; any other type goes
					// to the one-time flow.
					if("subs".equalsIgnoreCase(skuDetails.getType()))
						purchaseSubscription(activity,productID, listener);
					else
						purchaseNonSubscription(activity,productID, listener);
				}
				else
					listener.onPurchaseFail();
			}
			else
			{
				((PS_AmazonBillingManager)billingManager).getSkuProductList(possible, skuProductMap ->
				{
					// Any billing manager that is not the Google one is cast to Amazon. The lookup
					// is asynchronous, and only a SKU that matches the id (ignoring case) starts a
					// purchase; if nothing matches, the listener is not called.
					try
					{
						for(Product p : skuProductMap.values())
						{
							if(productID.equalsIgnoreCase(p.getSku()))
							{
								if(p.getProductType() == ProductType.SUBSCRIPTION)
									purchaseSubscription(activity,productID, listener);
								else
									purchaseNonSubscription(activity,productID, listener);
								
								// Stops at the first match so one request never launches two
								// purchase flows.
								break;
							}
						}
					}catch(Throwable t){t.printStackTrace();}
				});
			}
		}catch(Throwable t)
		{
			t.printStackTrace();
			listener.onPurchaseFail();
		}
	}
	
	/**
	 * Wraps the caller's listener so success and failure pass straight through; the empty string
	 * argument goes to doSubscriptionPurchase unchanged.
	 */
	private void purchaseSubscription(final Activity activity, String productID, final PS_Misc.PurchaseListener listener)
	{
		try
		{
			mPaymentsHelper.doSubscriptionPurchase(activity, productID, "", new PS_Misc.PurchaseListener()
			{
				@Override
				public void onPurchaseSuccess(PS_PurchaseReceipt receipt)
				{
					listener.onPurchaseSuccess(receipt);
				}

				@Override
				public void onPurchaseFail()
				{
					listener.onPurchaseFail();
				}
			});
		}catch(Throwable t)
		{
			t.printStackTrace();
			listener.onPurchaseFail();
		}
	}
	
	/**
	 * Adapts the helper's payment response callback to PurchaseListener, forwarding only the
	 * purchase receipt and dropping the raw response and the code.
	 */
	private void purchaseNonSubscription(final Activity activity, String productID, final PS_Misc.PurchaseListener listener)
	{
		try
		{
			mPaymentsHelper.doSinglePurchase(activity, productID, -1, false, new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse()
			{
				@Override
				public void onSuccess(Object receiptResponse, int responseCode, PS_PurchaseReceipt purchaseReceipt)
				{
					listener.onPurchaseSuccess(purchaseReceipt);
				}

				@Override
				public void onFailure()
				{
					listener.onPurchaseFail();
				}
			});
		}catch(Throwable t)
		{
			t.printStackTrace();
			listener.onPurchaseFail();
		}
	}
	
	/**
	 * Delegates to ProductsHelper.verifyPurchases; before init finishes the helper is null and the
	 * listener is never called.
	 */
	public void restorePurchases(Activity activity, final Listeners.CompleteFailedListener listener)
	{
		try
		{
			if(mProductsHelper != null)
				mProductsHelper.verifyPurchases(activity, listener);
		}catch(Throwable t)
		{
			t.printStackTrace();
			listener.failed();
		}
	}
	
	/**
	 * Returns the map's live values view, so it reflects products added later; it returns null
	 * when no products helper exists yet.
	 */
	public Collection<SKUHolder> getProducts()
	{
		try
		{
			return mProductsHelper.mProductMap.values();
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Google delegates to its purchase helper. Amazon checks only the first stored receipt for the
	 * id and returns -9999 when that receipt is a subscription. Every other case, including
	 * errors, yields 0.
	 */
	public long getExpiryDate(String productID)
	{
		try
		{
			PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
			if(billingManager instanceof PS_GoogleBillingManager)
			{
				return ((PS_GoogleBillingManager)billingManager).getGooglePurchaseHelper().getExpiryDate(productID);
			}
			else if(billingManager instanceof PS_AmazonBillingManager)
			{
				// An unchecked cast of the stored receipt list for the id; a missing id gives null
				// and falls through to 0.
				ArrayList<Receipt> receipts = (ArrayList<Receipt>) ((PS_AmazonBillingManager)billingManager).getmPurchaseReceipts().get(productID);
				if(receipts != null && receipts.size() > 0)
				{
					if(receipts.get(0).getProductType() == ProductType.SUBSCRIPTION)
						return -9999;
				}
			}
		}catch(Throwable t)
		{t.printStackTrace();}
		return 0;
	}
	
	/**
	 * Scans every stored Google purchase for one whose order id equals orderID and returns its raw
	 * JSON; Amazon, no match or any error return an empty string.
	 */
	public String getOriginalJson(String orderID)
	{
		try
		{
			PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
			if(billingManager instanceof PS_GoogleBillingManager)
			{
				// A two-level map; only the inner Purchase values are compared, and the keys serve
				// only for iteration.
				HashMap<String,HashMap<String,Purchase>> purchases = ((PS_GoogleBillingManager)billingManager).getGooglePurchaseHelper().getPurchases();
				if(purchases != null)
				{
					ArrayList<String> keys = new ArrayList<String>(purchases.keySet());
					for(String key : keys)
					{
						HashMap<String,Purchase> hash = purchases.get(key);
						if(hash != null)
						{
							for(String hashKey : hash.keySet())
							{
								Purchase purchase = hash.get(hashKey);
								if(purchase != null && purchase.getOrderId().equals(orderID))
								{
									return purchase.getOriginalJson();
								}
							}
						}
					}
				}
			}
			else if(billingManager instanceof PS_AmazonBillingManager)
			{
			
			}
		}catch(Throwable t)
		{t.printStackTrace();}
		return "";
	}
	
	/**
	 * Builds receipts from the store's cached purchases and returns null, not an empty list, when
	 * nothing qualifies.
	 */
	public ArrayList<PS_PurchaseReceipt> getPurchases()
	{
		try
		{
			PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
			if(billingManager instanceof PS_GoogleBillingManager)
			{
				HashMap<String,HashMap<String,Purchase>> purchases = ((PS_GoogleBillingManager)billingManager).getGooglePurchaseHelper().getPurchases();
				if(purchases != null)
				{
					ArrayList<String> keys = new ArrayList<String>(purchases.keySet());
					final ArrayList<PS_PurchaseReceipt> result = new ArrayList<PS_PurchaseReceipt>();
					for(String key : keys)
					{
						HashMap<String,Purchase> hash = purchases.get(key);
						if(hash != null)
						{
							for(String hashKey : hash.keySet())
							{
								Purchase purchase = hash.get(hashKey);
								// A Google entry needs a purchase token and a non-empty first SKU;
								// its receipt keeps the product id, token and order id.
								if(purchase != null && !TextUtils.isEmpty(purchase.getPurchaseToken()))
								{
									//Skip purchases without a product ID
									if(!TextUtils.isEmpty(purchase.getSkus().get(0)))
									{
										PS_PurchaseReceipt newReceipt = new PS_PurchaseReceipt();
										newReceipt.productId = purchase.getSkus().get(0);
										newReceipt.token = purchase.getPurchaseToken();
										newReceipt.orderId = purchase.getOrderId();
										// canAdd always returns true, but first it removes an
										// earlier receipt for the same product that has no token.
										if(canAdd(newReceipt, result))
											result.add(newReceipt);
									}
								}
							}
						}
					}
					if(result.size()>0)
						return result;
				}
			}
			else if(billingManager instanceof PS_AmazonBillingManager)
			{
				PS_AmazonBillingManager amazonBillingManager = (PS_AmazonBillingManager) billingManager;
				// Amazon receipts carry only the product id taken from each map key, with no token
				// or order id.
				ArrayList<String> keys = new ArrayList<String>(amazonBillingManager.getmPurchaseReceipts().keySet());
				final ArrayList<PS_PurchaseReceipt> receipts = new ArrayList<PS_PurchaseReceipt>();
				for(String key : keys)
				{
					PS_PurchaseReceipt newReceipt = new PS_PurchaseReceipt();
					newReceipt.productId = key;
					if(canAdd(newReceipt, receipts))
						receipts.add(newReceipt);
				}
				if(receipts.size()>0)
					return receipts;
			}
		}catch(Throwable t)
		{t.printStackTrace();}
		
		return null;
	}
	
	/**
	 * Example: with existing [{A, token ""}, {B, "t"}] and new {A, "x"}, position 0 is removed and
	 * true is returned, leaving [{B, "t"}] before the caller adds the new receipt. Only the last
	 * tokenless match is removed, and the result is true on every path, including after an
	 * exception.
	 */
	protected boolean canAdd(PS_PurchaseReceipt newReceipt, ArrayList<PS_PurchaseReceipt> existingReceipts)
	{
		try
		{
			if(existingReceipts.size()>0)
			{
				int rem = -1;
				for(int position = 0, size = existingReceipts.size(); position < size; position++)
				{
					PS_PurchaseReceipt current = existingReceipts.get(position);
					if(current.productId.equals(newReceipt.productId))
						if(TextUtils.isEmpty(current.token))
							rem = position;
				}
				if(rem != -1)
					existingReceipts.remove(rem);
			}
			
		}catch(Throwable t)
		{t.printStackTrace();}
		return true;
	}
	
	/**
	 * Returns the keys of the store's purchase map; for an empty map Google gives an empty list,
	 * while Amazon gives null.
	 */
	public ArrayList<String> getPurchaseIDs()
	{
		try
		{
			PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
			if(billingManager instanceof PS_GoogleBillingManager)
			{
				HashMap<String,HashMap<String,Purchase>> purchases = ((PS_GoogleBillingManager)billingManager).getGooglePurchaseHelper().getPurchases();
				if(purchases != null)
					return new ArrayList<String>(purchases.keySet());
			}
			else if(billingManager instanceof PS_AmazonBillingManager)
			{
				HashMap<String,ArrayList<Receipt>> purchases = ((PS_AmazonBillingManager)billingManager).getmPurchaseReceipts();
				if(purchases != null && purchases.size() > 0)
					return new ArrayList<String>(purchases.keySet());
			}
		}catch(Throwable t)
		{t.printStackTrace();}
		
		return null;
	}

	/**
	 * Google opens the store's subscription page with a fixed request code and never calls the
	 * listener; Amazon restores transactions and reports the outcome.
	 */
	public void onRestorePurchases(Activity activity, final Listeners.CompleteFailedListener listener)
	{
		try
		{
			PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
			if(billingManager instanceof PS_GoogleBillingManager)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
				activity.startActivityForResult(intent, 52431);
			}
			else if(billingManager instanceof PS_AmazonBillingManager)
			{
				final PS_AmazonBillingManager amazonBillingManager = (PS_AmazonBillingManager)billingManager;
				amazonBillingManager.restoreTransactions(new PS_Misc.TransactionRestoreListener()
				{
					@Override
					public void onTransactionsRestored()
					{
						// The Amazon manager is destroyed on success and on failure alike, before
						// the listener runs.
						if(amazonBillingManager != null)
							amazonBillingManager.destroy();
						
						if(listener != null)
							listener.complete();
					}

					@Override
					public void onTransactionsRestoreFailed()
					{
						if(amazonBillingManager != null)
							amazonBillingManager.destroy();
						
						if(listener != null)
							listener.failed();
					}
				});
			}
		}catch(Throwable t)
		{t.printStackTrace();}
	}
}

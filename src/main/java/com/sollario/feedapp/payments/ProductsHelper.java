/*
 * Loads store product details for a list of ids and keeps them in mProductMap, keyed by SKU. Large
 * lists are split into batches held on mProcessStack. Each asynchronous store callback stores the
 * matches for the current batch, then pops and queries the next batch, and calls the listener's
 * complete once the stack is empty. The batches, the current batch and the listener live in
 * fields, so one verification should finish before another starts. The class also runs the Google
 * subscription refresh used when restoring purchases.
 */
package com.sollario.feedapp.payments;

import android.content.Context;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class ProductsHelper
{
	protected PS_BillingManager mBillingManager;
	/**
	 * Keyed by the SKU stored in each holder; a later result for the same SKU replaces the earlier
	 * one.
	 */
	public HashMap<String,SKUHolder> mProductMap = new HashMap<String, SKUHolder>();
	
	protected Listeners.CompleteFailedListener mProductsListener;
	/**
	 * Stays null for lists of under 20 ids, in which case the callbacks go straight to complete.
	 */
	protected Stack<ArrayList<String>> mProcessStack;
	
	/**
	 * The batch being queried; each callback copies it to filter the store's results.
	 */
	protected ArrayList<String> mCurrentProcessList;
	
	public ProductsHelper(PS_BillingManager billingManager)
	{
		mBillingManager = billingManager;
	}
	
	/**
	 * Example with 45 ids: the ids are popped in reverse order into lists that are flushed at 20,
	 * giving batches of 20, 20 and 5 on the stack. The 5-id batch was pushed last, so it is
	 * queried first, and the two full batches follow from the callbacks.
	 */
	public void verifyProducts(ArrayList<String> productIds, Listeners.CompleteFailedListener listener)
	{
		try
		{
			mProductsListener = listener;
			
			//Query the products in batches of at most 20
			if(productIds.size() > 19)
			{
				mProcessStack = new Stack<ArrayList<String>>();
				
				ArrayList<String> currentProcessList = new ArrayList<String>();
				
				Stack<String> currentStack = new Stack<String>();
				currentStack.addAll(productIds);
				
				while(!currentStack.empty())
				{
					currentProcessList.add(currentStack.pop());
					
					if(currentProcessList.size() > 19)
					{
						currentProcessList.trimToSize();
						mProcessStack.add(currentProcessList);
						
						currentProcessList = new ArrayList<String>();
					}
				}
				currentProcessList.trimToSize();
				mProcessStack.add(currentProcessList);
				verifyProducts(mProcessStack.pop());
			}
			else verifyProducts(productIds);
		}catch(Throwable t)
		{t.printStackTrace();}
	}
	
	protected void addToProductMap(SKUHolder product)
	{
		try
		{
			mProductMap.put(product.sku, product);
		}catch(Throwable t)
		{t.printStackTrace();}
	}
	
	/**
	 * complete is called even when the Google response code is nonzero or a batch matches nothing;
	 * failed is never used here.
	 */
	protected void verifyProducts(final ArrayList<String> productIds)
	{
		try
		{
			mCurrentProcessList = productIds;
			
			if(mBillingManager instanceof PS_AmazonBillingManager)
			{
				PS_AmazonBillingManager amazonBillingManager = (PS_AmazonBillingManager)mBillingManager;
				amazonBillingManager.getSkuProductList(productIds, skuProductMap ->
				{
					try
					{
						//Ensure valid product ID
						final ArrayList<String> productList = new ArrayList<String>(mCurrentProcessList);
						// Only products whose SKU matches a requested id (ignoring case) are
						// stored.
						for(Product item : skuProductMap.values())
						{
							boolean canAdd = false;
							for(String id : productList)
							{
								if(item.getSku().equalsIgnoreCase(id))
									canAdd = true;
							}
							if(canAdd)
							{
								addToProductMap(new SKUHolder(item));
							}
						}
						
						if(mProcessStack != null && !mProcessStack.empty())
						{
							verifyProducts(mProcessStack.pop());
						}
						else if(mProductsListener != null)
						{
							mProductsListener.complete();
						}
					}catch(Throwable t)
					{t.printStackTrace();}
				});
			}
			else
			{
				((PS_GoogleBillingManager)mBillingManager).getGooglePurchaseHelper().queryProducts(productIds, (responseCode, skuDetailsList) ->
				{
					try
					{
						// Code 0 is the Play Billing OK response; any other code skips storing but
						// still moves on to the next batch.
						if(responseCode == 0)
						{
							skuDetailsList.size();
							productIds.size();
							
							if(skuDetailsList.size()>0)
							{
								//Ensure valid product ID
								final ArrayList<String> productList = new ArrayList<String>(mCurrentProcessList);
								for(SkuDetails item : skuDetailsList)
								{
									boolean canAdd = false;
									for(String id : productList)
									{
										if(item.getSku().equalsIgnoreCase(id))
											canAdd = true;
									}
									if(canAdd)
									{
										addToProductMap(new SKUHolder(item));
									}
								}
							}
						}
						
						if(mProcessStack != null && !mProcessStack.empty())
						{
							verifyProducts(mProcessStack.pop());
						}
						else if(mProductsListener != null)
						{
							mProductsListener.complete();
						}
					}catch(Throwable t)
					{t.printStackTrace();}
				});
			}
		}catch(Throwable t)
		{
			// A synchronous error reports complete rather than failed, and any batches left on the
			// stack are not queried.
			t.printStackTrace();
			if(mProductsListener != null)
				mProductsListener.complete();
		}
	}
	
	/**
	 * Drops the given ids from the current batch and from mProductMap; the batch is matched
	 * ignoring case, but the map only by exact key.
	 */
	protected void removeBrokenSkus(ArrayList<String> productsQueried)
	{
		try
		{
			if(mCurrentProcessList != null && mCurrentProcessList.size() > 0)
			{
				ArrayList<String> broken = new ArrayList<String>();
				for(String item : productsQueried)
				{
					for(String currentQuery : mCurrentProcessList)
					{
						if(currentQuery.equalsIgnoreCase(item))
						{
							broken.add(currentQuery);
						}
					}
				}
				mCurrentProcessList.removeAll(broken);
			}
			
			for(String item : productsQueried)
				mProductMap.remove(item);
		}catch(Throwable t)
		{t.printStackTrace();}
	}

	/**
	 * Amazon is rejected by throwing, so the shared catch reports failed; for Google, the purchase
	 * helper refreshes subscriptions and is given the listener.
	 */
	protected void verifyPurchases(Context context, final Listeners.CompleteFailedListener listener)
	{
		try
		{
			if(mBillingManager instanceof PS_AmazonBillingManager)
			{
				throw new Exception("Checking existing Amazon purchases is not supported");
			}
			else
			{
				((PS_GoogleBillingManager)mBillingManager).getGooglePurchaseHelper().updateSubscriptions(listener);
			}
		}catch(Throwable t)
		{
			t.printStackTrace();
			if(listener != null)
				listener.failed();
		}
	}
}

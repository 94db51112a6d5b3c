/*
 * Turns a product from either the Amazon Appstore SDK or Google Play Billing into the same five
 * public fields, so callers deal with one shape whichever store supplied it.
 */
package com.sollario.feedapp.payments;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

/**
 * A product of either store, as Dart is told of it; type is Google's "subs" or "inapp".
 */
public class SKUHolder
{
	public String sku;
	public String title;
	public String description;
	public String price;
	public String type;
	
	public SKUHolder(Product product)
	{
		sku = product.getSku();
		title = product.getTitle();
		description = product.getDescription();
		price = product.getPrice();
		// Amazon subscriptions map to "subs", and every other Amazon product type becomes "inapp".
		type = product.getProductType() == ProductType.SUBSCRIPTION ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
	}
	
	public SKUHolder(SkuDetails skuDetails)
	{
		sku = skuDetails.getSku();
		title = skuDetails.getTitle();
		description = skuDetails.getDescription();
		price = skuDetails.getPrice();
		type = skuDetails.getType();
	}
}

package com.sollario.feedapp.payments;

/**
 * Holds the licence public key that InAppPaymentsHelper hands to the payments layer.
 */
public class GoogleApiKey
{
	/**
	 * Base64-encoded licence public key of the application
	 */
	public final static String API_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
}

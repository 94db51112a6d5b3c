/*
 * Binds the shared PaymentsHelper to this app by supplying the licence public key stored in
 * GoogleApiKey.
 */
package com.sollario.feedapp.payments;

import android.content.Context;

import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;

public class InAppPaymentsHelper extends PaymentsHelper
{
	public InAppPaymentsHelper(Context context)
	{
		super(context);
	}
	@Override
	protected String getPublicKey()
	{
		return GoogleApiKey.API_KEY;
	}
}
